/*
 * Static gift screen: it inflates taste_gift_activity and sets only the header title, binding no
 * widgets or listeners of its own.
 */
package com.zalrovex.activity.homePage.lucky;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;

public class CheckGiftActivity extends MyActivity {


    @Override
    protected int getContentView() {
        return R.layout.taste_gift_activity;
    }

    @Override
    protected void bindWidgetId() {
    }

    @Override
    protected void bindWidgetListener() {
        setHeadTitle("体检有礼");
    }
}
