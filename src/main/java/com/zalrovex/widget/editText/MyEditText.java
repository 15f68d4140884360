/*
 * Defines a LinearLayout that inflates an EditText beside a clear icon and reads its hint, default
 * text, blank rule, warning text and icon switch from XML attributes. A TextWatcher re-checks the
 * icon after every edit, so the icon shows only while the switch is on and the text is non-empty.
 * valid() is the only place the blank rule is enforced; a failure shows a toast.
 */
package com.zalrovex.widget.editText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrovex.R;
import com.zalrovex.utils.ToolUtil;

/**
 * 输入框控件：输入框加清除按钮，可设置提示、默认值、是否允许为空及为空时的提示
 */
public class MyEditText extends LinearLayout {
	private EditText editValueView;
	private ImageView editDeleteBtn;

	private boolean allowBlank = false; // 是否允许为空（默认不允许，只在调用 valid() 时校验）
	private String warnText; // 为空时的提示
	private boolean isDelete = true; // 是否显示清除按钮

	public MyEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_edittext_view, this);

		editValueView = (EditText) findViewById(R.id.editValueView);
		editDeleteBtn = (ImageView) findViewById(R.id.editDeleteBtn);

		// Reads the shared custom styleable. recycle() must follow the reads, and typedArray must
		// not be used after it.
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.custom);
		allowBlank = typedArray.getBoolean(R.styleable.custom_allowBlank, false);
		warnText = typedArray.getString(R.styleable.custom_warnText);
		isDelete = typedArray.getBoolean(R.styleable.custom_isDelete, true);
		editValueView.setHint(typedArray.getString(R.styleable.custom_hint));
		String defaultValue = typedArray.getString(R.styleable.custom_defaultValue);
		typedArray.recycle();

		// Listeners are bound before the default text is set. Setting that text then runs the
		// watcher, which shows the clear icon when the default is non-empty.
		bindWidgetListener();
		editValueView.setText(defaultValue);
		if (defaultValue != null) {
			// Moves the cursor past the default text; for example, a default of "abc" leaves the
			// cursor at 3.
			editValueView.setSelection(defaultValue.length());
		}
	}

	private void bindWidgetListener() {
		// 有内容时才显示清除按钮
		editValueView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetDeleteBtn();
			}
		});
		editDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing through setText fires afterTextChanged, which hides the icon again.
				editValueView.setText("");
			}
		});
		resetDeleteBtn();
	}

	private void resetDeleteBtn() {
		editDeleteBtn.setVisibility(isDelete && editValueView.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 输入的内容
	 */
	public String getValue() {
		return editValueView.getText().toString();
	}

	/**
	 * 校验：不允许为空时内容为空则提示并返回false
	 */
	public boolean valid() {
		// trim() makes whitespace-only input count as blank, so "  " fails. When allowBlank is
		// true, every value passes.
		if (!allowBlank && getValue().trim().length() == 0) {
			ToolUtil.ToastMessage(warnText != null ? warnText : "内容不能为空", ToolUtil.WRONG);
			return false;
		}
		return true;
	}
}
