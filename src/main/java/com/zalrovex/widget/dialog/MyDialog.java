/*
 * A loading dialog with an animated image and an optional message. The content view is set in the
 * constructor, so setMessage works before show. Back and outside touches do not cancel it, and the
 * screen behind is not dimmed. show and dismiss do nothing unless the dialog's Activity, found by
 * unwrapping the context, exists and is not finishing.
 */
package com.zalrovex.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * <br>描述: 自定义加载dialog,可拓展自定义样式</br>
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
		initInfo();
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		initInfo();
	}

	private void initInfo() {
		setContentView(R.layout.my_dialog_view);
		// The gravity is written into the window's attribute object directly.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCancelable(false);
		setCanceledOnTouchOutside(false); // 当触摸屏幕外围，是否取消dialog
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 内容区域不要变暗了
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change, gained or lost. The background of loadingImageView must
		// be an AnimationDrawable, or the cast throws.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	/**
	 * 给加载框设置提示消息
	 */
	public MyDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		// Returning this allows chaining, as in new MyDialog(ctx).setMessage(text).show().
		return this;
	}

	@Override
	public void show() {
		if (getDialogActivity() == null || getDialogActivity().isFinishing()) {
			return;
		}
		super.show();
	}

	private Activity getDialogActivity() {
		Activity activity = null;
		Activity ownerActivity = getOwnerActivity();
		Context contxt = getContext();
		// The owner activity is used first. Otherwise the loop unwraps ContextWrapper base
		// contexts until it reaches an Activity or a non-wrapper, and then returns null.
		while (ownerActivity == null && contxt != null) {
			if (contxt instanceof Activity) {
				ownerActivity = (Activity) contxt;
			} else if (contxt instanceof ContextWrapper) {
				contxt = ((ContextWrapper) contxt).getBaseContext();
			} else {
				contxt = null;
			}
		}
		return ownerActivity != null ? ownerActivity : activity;
	}

	@Override
	public void dismiss() {
		// When the activity is finishing or cannot be found, the dialog is left showing.
		if (getDialogActivity() == null || getDialogActivity().isFinishing()) {
			return;
		}
		super.dismiss();
	}

}
