/*
 * Defines a Dialog that loads a titleless layout on a transparent window and keeps the title,
 * message, notice, content area and two buttons from it. Each part is revealed only when its
 * setter fills it. show() sets the width as a fraction of the device width each time the dialog
 * appears. A button click either runs the given listener or, when none is given, dismisses the
 * dialog. Subclasses pass their own layout, and every setter works on the views found by these
 * same ids.
 */
package com.zalrovex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.utils.DeviceUtil;

/**
 * <br>描述: 自定义提示对话框（标题、内容、说明、附加视图、确定/取消按钮）</br>
 * 布局在构造时载入，所以 show() 前后都可以设置内容；按钮与标题未设置时不显示。
 */
public class MyAlertDialog extends Dialog {

	/**
	 * Multiplied by the device width in show(): with 0.85 and a 1080 px screen, the dialog is 918
	 * px wide.
	 */
	private double widthRatio; // 对话框宽度占屏幕宽度的比例

	private TextView titleView;
	private TextView messageView;
	private TextView noticeView;
	private LinearLayout contentLayout;
	private Button positiveButton;
	private Button negativeButton;

	public MyAlertDialog(Context context) {
		this(context, 0.85, R.layout.my_alert_dialog);
	}

	public MyAlertDialog(Context context, double widthRatio) {
		this(context, widthRatio, R.layout.my_alert_dialog);
	}

	protected MyAlertDialog(Context context, double widthRatio, int layoutId) {
		super(context);
		this.widthRatio = widthRatio;

		// requestWindowFeature has to come before setContentView, or the platform throws. Removing
		// the stock title bar means setTitle text appears only in titleView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		// A transparent window background lets the layout's own background show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		titleView = (TextView) findViewById(R.id.titleView);
		messageView = (TextView) findViewById(R.id.messageView);
		noticeView = (TextView) findViewById(R.id.noticeContent);
		contentLayout = (LinearLayout) findViewById(R.id.content);
		positiveButton = (Button) findViewById(R.id.POSITIVE_BUTTON);
		negativeButton = (Button) findViewById(R.id.NEGATIVE_BUTTON);
	}

	@Override
	public void show() {
		super.show();
		// The width is recomputed from the current device width on every show. The height wraps
		// the content.
		getWindow().setLayout((int) (DeviceUtil.getWidth(getContext()) * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 标题（setTitle(int) 也经由此方法）
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * 居中显示的提示内容
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	/**
	 * 左对齐显示的较长说明文字
	 */
	public void setNotice(String notice) {
		noticeView.setText(notice);
		noticeView.setVisibility(View.VISIBLE);
	}

	/**
	 * 在内容区加入视图（如选择列表）
	 */
	public void dialogAddView(View view) {
		// Each added view fills the width and wraps its height. Views accumulate, because nothing
		// here removes earlier ones.
		contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 确定按钮，点击后关闭对话框
	 */
	public void setPositiveButton(String text) {
		setButton(positiveButton, text, null);
	}

	/**
	 * 确定按钮，点击由监听处理（是否关闭由监听决定）
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setButton(positiveButton, getContext().getString(resId), listener);
	}

	/**
	 * 取消按钮，点击后关闭对话框
	 */
	public void setNegativeButton(String text) {
		setButton(negativeButton, text, null);
	}

	public void setNegativeButton(int resId) {
		setButton(negativeButton, getContext().getString(resId), null);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
	}

	/**
	 * All button setters share this. It shows the button and replaces any earlier click listener.
	 * A null listener makes the click dismiss the dialog; with a listener, the dialog stays open
	 * unless the listener closes it.
	 */
	private void setButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		if (listener != null) {
			button.setOnClickListener(listener);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
