/*
 * Defines a square View that paints a wheel of ten equal wedges in two alternating colours inside
 * a red ring. It keeps no rotation state of its own. Any spin comes from an Animation attached to
 * the view, and isStart() reports whether that animation is running.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * 抽奖转盘：画出10个扇区（每区36度，与LuckyActivity的转动角度一致），转动中 isStart() 为 true。
 */
public class LuckyPanView extends View {

	/** 扇区数 */
	private static final int ITEM_COUNT = 10;

	private static final int[] COLORS = { Color.parseColor("#FFC300"), Color.parseColor("#F17E01") };

	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF range = new RectF();

	public LuckyPanView(Context context) {
		super(context);
	}

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 正方形
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// When one side measured 0, the other side is used so the view does not collapse to
		// nothing.
		if (size == 0) {
			size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		// The ring is 1/40 of the side, for example 10 px on a 400 px view. The wedges are inset
		// by that much.
		float border = size / 40f;
		range.set(border, border, size - border, size - border);

		// Each wedge is 36 degrees. Drawing starts at the 3 o'clock position and runs clockwise.
		float sweepAngle = 360f / ITEM_COUNT;
		float startAngle = 0;
		for (int i = 0; i < ITEM_COUNT; i++) {
			arcPaint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(range, startAngle, sweepAngle, true, arcPaint);
			startAngle += sweepAngle;
		}

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(border);
		borderPaint.setColor(Color.parseColor("#E53935"));
		// The radius is reduced by half the stroke because a stroke straddles its path; this keeps
		// the whole ring inside the view.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - border / 2, borderPaint);
	}

	/**
	 * 转盘是否正在转动
	 */
	public boolean isStart() {
		Animation animation = getAnimation();
		return animation != null && animation.hasStarted() && !animation.hasEnded();
	}
}
