/*
 * A check item made of an icon and a label, inflated from my_check_box into this layout. Its
 * custom attributes set the starting checked state, text, size, two drawables and two colors.
 * setCheck switches the icon and label color between the chosen pair and the not-chosen pair. Of
 * the setters, only setCheck and setTextSize touch the views. A new drawable or color therefore
 * shows at the next setCheck call.
 */
package com.zalrovex.widget.checkBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * <br>描述: 多选控件</br>
 */
public class MyCheckView extends LinearLayout {

	/**
	 * This holds the value last passed to setCheck.
	 */
	private boolean isCheck;

	private int textColor = 0;

	private float textSize = 0;

	private String text = "";

	private Drawable noChooseSrc, chooseSrc;

	private ImageView buttonView;
	private TextView textView;

	private int chooseColor = 0;

	private int noChooseColor = 0;

	public MyCheckView(Context context) {
		// The attribute constructor inflates the layout, so buttonView and textView are set here too.
		this(context, null);
	}

	public MyCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.my_check_box, this);

		// Both views must be found before setCheck runs, because it writes to both.
		buttonView = (ImageView) findViewById(R.id.imageIcon);
		textView = (TextView) findViewById(R.id.textItem);

		// Each missing attribute falls back to the resource default given next to it.
		TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.custom);
		isCheck = type.getBoolean(R.styleable.custom_checked, false);
		textColor = type.getColor(R.styleable.custom_textColor,
				getResources().getColor(R.color.dimGray));
		textSize = type.getDimension(R.styleable.custom_textSize,
				getResources().getDimension(R.dimen.content_text_size4));
		text = type.getString(R.styleable.custom_text);
		// getDrawable returns null when the attribute is absent, and setImageDrawable(null) then
		// shows no icon in that state.
		noChooseSrc = type.getDrawable(R.styleable.custom_noChooseSrc);
		chooseSrc = type.getDrawable(R.styleable.custom_chooseSrc);
		chooseColor = type.getColor(R.styleable.custom_chooseColor,
				getResources().getColor(R.color.mainColor));
		noChooseColor = type.getColor(R.styleable.custom_noChooseColor,
				getResources().getColor(R.color.gray));

		textView.setText(text);
		// Starts drawn as the checked attribute says.
		setCheck(isCheck);

	}

	/**
	 * defStyle is not passed on, so this behaves like the two-argument constructor.
	 */
	public MyCheckView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		if (isCheck) {

			// chooseSrc and chooseColor are read at call time, so setChooseSrc or setChooseColor
			// is seen on the next call.
			buttonView.setImageDrawable(chooseSrc);
			textView.setTextColor(chooseColor);
		} else {
			buttonView.setImageDrawable(noChooseSrc);
			textView.setTextColor(noChooseColor);
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		// TextView.setTextSize(float) reads the value in scaled pixels.
		textView.setTextSize(textSize);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Drawable getNoChooseSrc() {
		return noChooseSrc;
	}

	public void setNoChooseSrc(Drawable noChooseSrc) {
		this.noChooseSrc = noChooseSrc;
	}

	public Drawable getChooseSrc() {
		return chooseSrc;
	}

	/**
	 * The value is only stored. It shows the next time setCheck(true) runs.
	 */
	public void setChooseSrc(Drawable chooseSrc) {
		this.chooseSrc = chooseSrc;
	}

	public int getChooseColor() {
		return chooseColor;
	}

	public void setChooseColor(int chooseColor) {
		this.chooseColor = chooseColor;
	}

	public int getNoChooseColor() {
		return noChooseColor;
	}

	public void setNoChooseColor(int noChooseColor) {
		this.noChooseColor = noChooseColor;
	}

}
