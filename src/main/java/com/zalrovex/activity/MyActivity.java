/*
 * Base activity for a single-page screen with a shared header. onCreate sets the layout from
 * getContentView and finds the header title and back button. It then lets the subclass bind its
 * widgets, styles the header, routes back clicks to back(), calls bindWidgetListener and finally
 * receiveData. As a result, titleView and backView are already available inside bindWidgetId, and
 * every listener is set before receiveData runs.
 */
package com.zalrovex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * 单纯的一页视图
 */
public abstract class MyActivity extends Activity {

    protected TextView titleView;//头部文字

    protected ImageView backView;//返回键

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // The layout must contain headTitle and headLeftImage; otherwise the styling calls below
        // throw a NullPointerException.
        titleView = (TextView) findViewById(R.id.headTitle);
        backView = (ImageView) findViewById(R.id.headLeftImage);

        bindWidgetId();

        titleView.getPaint().setFakeBoldText(true);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        bindWidgetListener();

        receiveData();
    }

    protected void receiveData() {
    }

    /**
     * 获取视图
     * @return
     */
    protected abstract int getContentView();

    /**
     * 绑定控件ID
     */
    protected abstract void bindWidgetId();

    /**
     * 绑定控件监听事件
     */
    protected abstract void bindWidgetListener();

    protected void back() {
        finish();
    }

    protected void setHeadTitle(String title){
        // A blank or whitespace-only title hides the header text instead of showing it empty. A
        // null title throws.
        if(title.trim().length()>0){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
    }
}
