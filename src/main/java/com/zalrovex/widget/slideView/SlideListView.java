/*
 * Hands each touch gesture first to the SlideView row under the finger, and takes the gesture from
 * the ListView once that row reports a horizontal slide. A down picks the row. Each event is then
 * copied into row coordinates for the row's onRequireTouchEvent. On a true answer the list keeps
 * the event and, once per gesture, cancels its own scrolling and clicking.
 */
package com.zalrovex.widget.slideView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行为SlideView的列表：按下时找到所在行，之后的触摸事件先交给该行处理左滑删除；
 * 行开始左右滑动时，列表截获这次触摸（行内控件收到取消），列表本身也不再滚动、点击。
 */
public class SlideListView extends ListView {

	private SlideView mFocusedItemView;
	private boolean mSliding = false;

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			findFocusedItem(event);
		}
		if (slideItem(event)) {
			// 行内控件（如复选框）先收到了按下，左右滑动时由列表接管
			startSliding(event);
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			findFocusedItem(event);
		}
		if (slideItem(event)) {
			startSliding(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 找到按下位置所在的行
	 */
	private void findFocusedItem(MotionEvent event) {
		mSliding = false;
		mFocusedItemView = null;
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		if (position != INVALID_POSITION) {
			// pointToPosition gives an adapter position, but the children are only the visible
			// rows: with first visible position 5 and position 7, the child is index 2.
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof SlideView) {
				mFocusedItemView = (SlideView) child;
			}
		}
	}

	/**
	 * 把事件（换成行内坐标）交给行处理，返回行是否正在左右滑动
	 */
	private boolean slideItem(MotionEvent event) {
		if (mFocusedItemView == null) {
			return false;
		}
		MotionEvent itemEvent = MotionEvent.obtain(event);
		// This moves the event into row coordinates: a touch at list y 320 on a row whose top is
		// 300 reaches the row at y 20.
		itemEvent.offsetLocation(-mFocusedItemView.getLeft(), -mFocusedItemView.getTop());
		boolean sliding = mFocusedItemView.onRequireTouchEvent(itemEvent);
		itemEvent.recycle();
		return sliding;
	}

	/**
	 * 开始左右滑动：列表放弃这次触摸（不滚动、不点击）
	 */
	private void startSliding(MotionEvent event) {
		if (!mSliding) {
			mSliding = true;
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
	}
}
