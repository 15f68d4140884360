/*
 * Defines a LinearLayout that inflates a label and a badge. It reads the label text and the
 * selected and unselected colours from XML attributes, falling back to colour resources. It starts
 * unselected with the badge hidden. Callers switch the colour with setChoose and set the badge
 * count with setWarnNum.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.utils.ToolUtil;

/**
 * 页签选项：名称文字随选中状态变色，右上角显示提醒数量
 */
public class MyChooseItemView extends LinearLayout {
    private TextView chooseTextView;
    private TextView chooseWarnView;

    /**
     * These hold 0 only until the constructor reads the attributes.
     */
    private int chooseColor = 0;
    private int noChooseColor = 0;

    public MyChooseItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // 载入布局信息
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_choose_item_view, this);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.custom);
        // 所显示的名称
        String itemName = typedArray.getString(R.styleable.custom_text);
        // 选中颜色
        this.chooseColor = typedArray.getColor(R.styleable.custom_chooseColor,
                getResources().getColor(R.color.mainColor));
        // 未选中颜色
        this.noChooseColor = typedArray.getColor(R.styleable.custom_noChooseColor,
                getResources().getColor(R.color.grayLight));
        typedArray.recycle();

        // 绑定控件
        chooseTextView = (TextView) findViewById(R.id.chooseTextView);
        chooseWarnView = (TextView) findViewById(R.id.chooseWarnView);

        chooseTextView.setText(itemName);
        // Starting with a count of zero keeps the badge hidden until a real count arrives.
        setWarnNum(0);
        setChoose(false);
    }

    /**
     * 设置选中状态
     */
    public void setChoose(boolean choose) {
        chooseTextView.setTextColor(choose ? chooseColor : noChooseColor);
    }

    /**
     * 提醒数量：大于0时显示，否则（含空值、非数字）隐藏
     */
    public void setWarnNum(Object num) {
        int warnNum = ToolUtil.changeInteger(num);
        if (warnNum > 0) {
            chooseWarnView.setVisibility(View.VISIBLE);
            // Prefixing an empty string turns the number into text. Passing the int straight to
            // setText would be read as a string resource id.
            chooseWarnView.setText("" + warnNum);
        } else {
            chooseWarnView.setVisibility(View.GONE);
        }
    }
}
