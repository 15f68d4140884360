/*
 * A horizontal row whose own scroll offset slides its inflated content left by up to mHolderWidth
 * pixels, driven by the touch events SlideListView forwards to onRequireTouchEvent. Moves drag the
 * offset directly. Up or cancel settles it fully open or fully closed with a Scroller animation
 * that computeScroll applies frame by frame. Each down and each settle is reported to the
 * OnSlideListener when one is set.
 */
package com.zalrovex.widget.slideView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zalrovex.R;

/**
 * 可左滑露出删除区域（R.id.holder）的列表行。内容放在 R.id.view_content 中，
 * 由 SlideListView 把触摸事件交给 onRequireTouchEvent 处理。
 */
public class SlideView extends LinearLayout {

	/** 关闭 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 已滑开 */
	public static final int SLIDE_STATUS_ON = 2;

	/** 删除区域宽度（dp），与布局 slide_delete_view 中一致 */
	private static final int HOLDER_WIDTH = 80;

	/** 水平距离需大于垂直距离的倍数才算左右滑动 */
	private static final int TAN = 2;

	private LinearLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	private int mLastX = 0;
	private int mLastY = 0;
	private boolean mSliding = false;

	public interface OnSlideListener {
		public void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.slide_delete_view, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		// HOLDER_WIDTH in dp is turned into pixels: at density 2.0 the row opens by 160 px.
		mHolderWidth = Math.round(HOLDER_WIDTH * getResources().getDisplayMetrics().density);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区域
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 处理列表交来的触摸事件
	 *
	 * @return 是否正在左右滑动（列表此时不应再处理这次触摸）
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSliding = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// Until this gesture has slid, a move that is not at least TAN times more horizontal
			// than vertical is ignored: deltaX 10 with deltaY 6 is skipped, since 10 < 12. mLastX
			// and mLastY still advance, so each move is judged only against the previous event.
			if (!mSliding && Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			if (deltaX != 0) {
				mSliding = true;
			}
			// Dragging left (negative deltaX) raises the offset. The result is clamped to
			// 0..mHolderWidth, so the row never opens past the holder or shifts right.
			int newScrollX = scrollX - deltaX;
			if (newScrollX < 0) {
				newScrollX = 0;
			} else if (newScrollX > mHolderWidth) {
				newScrollX = mHolderWidth;
			}
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半则打开，否则收回
			int newX = scrollX - mHolderWidth * 0.5 > 0 ? mHolderWidth : 0;
			// The row opens only when it is more than half open: with mHolderWidth 160, an offset
			// of 90 settles at 160, while exactly 80 closes.
			smoothScrollTo(newX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, newX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		default:
			break;
		}

		mLastX = x;
		mLastY = y;
		// mSliding stays true from the first horizontal move until the next down, so the up that
		// ends a slide also returns true.
		return mSliding;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel, so a 160 px settle takes 480 ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
