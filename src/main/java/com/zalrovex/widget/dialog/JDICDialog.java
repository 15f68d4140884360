/*
 * Extends the base alert dialog with a layout that also holds a header image view, which
 * setHeadImage fills from a drawable resource.
 */
package com.zalrovex.widget.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.zalrovex.R;

/**
 * <br>描述: 带头部图标的提示对话框，其余用法同 MyAlertDialog</br>
 */
public class JDICDialog extends MyAlertDialog {

	private ImageView headImageView;

	public JDICDialog(Context context) {
		super(context, 0.85, R.layout.jdic_dialog);
		headImageView = (ImageView) findViewById(R.id.headImage);
	}

	/**
	 * 头部图标
	 */
	public void setHeadImage(int resId) {
		headImageView.setImageResource(resId);
	}
}
