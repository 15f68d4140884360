/*
 * Draws a copy of the current section's header row over the top of the list. dispatchDraw draws
 * the normal children, walks back from the first visible position to the nearest row whose view
 * type the adapter marks as pinned, builds and measures that row's view when the section changes,
 * and draws it at the top padding, pushed up when the next header comes within its height.
 * setAdapter drops the cached header and layoutChildren forces a rebuild on the next draw.
 * Adapters not implementing PinnedSectionListAdapter are drawn as a plain list.
 */
package com.zalrovex.activity.other.carChoose;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题行（适配器指定可固定的类型）固定画在列表顶部，下一个标题到达时把它顶上去。
 */
public class PinnedSectionListView extends ListView {

	/** 适配器需实现：哪种行类型是可固定的分组标题 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/** 固定在顶部的标题视图 */
	private View pinnedView;
	/**
	 * Adapter position of the header held in pinnedView; -1 makes the next draw rebuild it.
	 */
	private int pinnedPosition = -1;
	/**
	 * View type of pinnedView; it is handed back to getView for reuse only when the new header has
	 * the same type.
	 */
	private int pinnedType = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The cached header belongs to the old adapter, so it is dropped.
		pinnedView = null;
		pinnedPosition = -1;
		pinnedType = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 数据可能已变化，标题视图重新取
		pinnedPosition = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int first = getFirstVisiblePosition();

		// 第一行所在的分组标题
		int section = first;
		// Scans backward from the first visible row; e.g. first = 7 with headers at 0 and 5 gives
		// section 5. Rows above the first header end at -1 and nothing is pinned.
		while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			return;
		}
		// 标题本身完整显示在顶部时不用再画
		if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}

		if (section != pinnedPosition || pinnedView == null) {
			int type = adapter.getItemViewType(section);
			// The header comes from the adapter like a normal row but is never added as a child,
			// so it must be measured and laid out here by hand.
			pinnedView = adapter.getView(section, type == pinnedType ? pinnedView : null, this);
			pinnedType = type;
			pinnedPosition = section;
			// Width matches the list's content width; height is unconstrained so the row takes its
			// natural height.
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(widthSpec, heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		}

		// 下一个分组标题靠近时把固定标题往上推
		int offset = 0;
		int pinnedHeight = pinnedView.getMeasuredHeight();
		// Only visible children below the first are checked, and the first header found stops the
		// scan.
		for (int i = 1; i < getChildCount(); i++) {
			if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
				int nextTop = getChildAt(i).getTop() - getPaddingTop();
				if (nextTop < pinnedHeight) {
					// E.g. a 40 px header with the next header 25 px below the top padding gives
					// offset -15, so the pinned copy slides up 15 px.
					offset = nextTop - pinnedHeight;
				}
				break;
			}
		}

		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
