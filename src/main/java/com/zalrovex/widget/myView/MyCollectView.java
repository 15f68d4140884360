/*
 * Shows a collect toggle inflated from my_collect_view, whose state comes from the choose
 * attribute and is shown only through the label's text color. The constructor binds the child
 * views before reading the attribute, then paints the state; setChoose stores a new state and
 * repaints at once.
 */
package com.zalrovex.widget.myView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * 商品收藏
 */
public class MyCollectView extends LinearLayout {

    private TextView textView;
    private ImageView imageView;
    // 是否为选中状态
    private boolean choose = false;

    public MyCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 载入view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_collect_view, this);

        // 绑定空间id
        imageView = (ImageView) findViewById(R.id.collectImage);
        textView = (TextView) findViewById(R.id.collectText);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
        // An unset attribute starts the view unselected.
        choose = typedArray.getBoolean(R.styleable.custom_choose, false);

        setChooseValue();
    }

    /**
     * 是否为选中状态
     */
    public boolean isChoose() {
        return choose;
    }

    /**
     * 设置是否选择
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
        // Repaints immediately: mainColor for the label when selected, grayUse otherwise; the
        // image view is left unchanged.
        this.setChooseValue();
    }

    // 设置选择状态
    private void setChooseValue() {
        if (this.choose) {
            textView.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            textView.setTextColor(getResources().getColor(R.color.grayUse));
        }
    }
}
