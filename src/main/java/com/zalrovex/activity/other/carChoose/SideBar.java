/*
 * Vertical index bar that splits its height evenly among the letters given to setLetters, draws
 * each centered in its slot and maps touches to a letter. While a finger is down or moving the bar
 * is tinted, and each time the touched slot changes the listener gets the letter and the optional
 * textDialog shows it. Lifting or cancelling clears the highlight and hides textDialog. choose
 * holds the highlighted slot, -1 when none.
 */
package com.zalrovex.activity.other.carChoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧的字母索引条（HOT、A~Z），触摸时回调当前字母并在中间的TextView上显示
 */
public class SideBar extends View {

	/**
	 * Never null: starts empty, and setLetters stores a copy so later changes to the caller's list
	 * do not affect the bar.
	 */
	private List<String> letters = new ArrayList<String>();

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/** 当前触摸的字母位置 */
	private int choose = -1;

	private Paint paint = new Paint();

	/** 显示当前字母的提示框 */
	private TextView textDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	/**
	 * 设置显示的字母
	 */
	public void setLetters(List<String> letters) {
		this.letters = new ArrayList<String>(letters);
		// Highlight reset since the old slot may now hold another letter.
		choose = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division: 520 px over 26 letters gives 20 px per slot; any remainder stays empty
		// at the bottom.
		int singleHeight = height / letters.size();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// Text size is 12 dp but capped at 80% of the slot, so a crowded bar shrinks its
			// letters.
			paint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
			String letter = letters.get(i);
			float x = width / 2 - paint.measureText(letter) / 2;
			// Baseline sits half the text size below the slot's center; slot 3 with 20 px slots
			// and text size 16 gives y = 60 + 10 + 8 = 78.
			float y = singleHeight * i + singleHeight / 2 + paint.getTextSize() / 2;
			canvas.drawText(letter, x, y, paint);
			// Reset clears color, typeface and size, which are set again for the next letter.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			// With no letters the bar acts as a plain view and does not consume touches.
			return super.dispatchTouchEvent(event);
		}
		final int action = event.getAction();
		final int oldChoose = choose;
		// 点击的y坐标所占总高度的比例 * 字母数 = 字母位置
		final int c = (int) (event.getY() / getHeight() * letters.size());

		// E.g. y 130 on a 520 px bar with 26 letters gives (int)(0.25 * 26) = 6.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// A touch above or below the bar gives c outside 0..size-1 and is ignored; moves
			// within one slot fire nothing because c equals oldChoose.
			if (oldChoose != c && c >= 0 && c < letters.size()) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
				}
				if (textDialog != null) {
					textDialog.setText(letters.get(c));
					textDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Every event is consumed so the bar keeps getting the move and up events of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
