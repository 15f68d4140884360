/*
 * Detects horizontal swipes on a view it is set on as touch listener: onTouch feeds each event to
 * a GestureDetector built around this object, and onFling picks the direction. Subclasses override
 * left() and right(); their return value becomes the fling's result.
 */
package com.zalrovex.activity.other.carChoose;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 左右滑动手势：设给控件的OnTouchListener，水平滑动时调用 left()/right()，子类覆盖它们处理。
 * 控件需要能接收整个触摸序列（如 setLongClickable(true)）。
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/** 判定为滑动的最小水平距离（dp） */
	private static final int MIN_DISTANCE = 60;

	private float minDistance;

	private GestureDetector gestureDetector;

	public GestureListener(Context context) {
		super();
		// 60 dp turned into pixels; on a density 2.0 screen a swipe needs more than 120 px.
		minDistance = MIN_DISTANCE * context.getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Either event may be null; then no swipe is reported.
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// 水平距离够长且大于垂直距离才算左右滑动
		if (Math.abs(dx) > minDistance && Math.abs(dx) > Math.abs(dy)) {
			// Negative dx means the finger moved left, e.g. x from 300 to 150 gives -150 and calls
			// left(). A move of dx 150 with dy 200 is not a swipe, since vertical is larger.
			if (dx < 0) {
				return left();
			} else {
				return right();
			}
		}
		return false;
	}

	/**
	 * 向左滑
	 */
	public boolean left() {
		return false;
	}

	/**
	 * 向右滑
	 */
	public boolean right() {
		return false;
	}
}
