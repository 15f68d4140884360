/*
 * Defines a ListView that implements Pullable, so a pull container can ask whether the list sits
 * at its top or bottom edge. XML attributes can switch off either direction. An empty list may be
 * pulled down but never up.
 */
package com.zalrovex.widget.listView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.widget.pullRefreshView.Pullable;

/**
 * 可下拉刷新、上拉加载的ListView（放在PullToRefreshLayout中）。
 * 属性 custom:canPullDown / custom:canPullUp 可关闭对应方向（默认都可以）。
 */
public class PullableListView extends ListView implements Pullable {

	private boolean pullDownEnable = true;
	private boolean pullUpEnable = true;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
		pullDownEnable = typedArray.getBoolean(R.styleable.custom_canPullDown, true);
		pullUpEnable = typedArray.getBoolean(R.styleable.custom_canPullUp, true);
		typedArray.recycle();
	}

	@Override
	public boolean canPullDown() {
		if (!pullDownEnable) {
			return false;
		}
		// 没有数据或第一项完全显示时可以下拉
		if (getCount() == 0) {
			return true;
		}
		// The first child has to start at or below the top padding, so a partly scrolled first row
		// blocks the pull.
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (!pullUpEnable || getCount() == 0) {
			return false;
		}
		// 最后一项完全显示时可以上拉
		int last = getLastVisiblePosition();
		// getChildAt indexes visible children only, which is why the first visible position is
		// subtracted. The last row also has to end within the bottom padding.
		return last == getCount() - 1 && getChildAt(last - getFirstVisiblePosition()) != null
				&& getChildAt(last - getFirstVisiblePosition()).getBottom() <= getHeight() - getPaddingBottom();
	}
}
