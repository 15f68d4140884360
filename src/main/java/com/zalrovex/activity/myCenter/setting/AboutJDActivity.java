/*
 * Shows a static about screen: onCreate inflates the layout, then looks up the shared header's
 * title and back views and configures them. The lookup has to run before the setup, because the
 * setup uses the fields it fills.
 */
package com.zalrovex.activity.myCenter.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * FileName: AboutJDActivity
 * Description: 关于页面
 * <p/>
 */
public class AboutJDActivity extends Activity {

    private TextView titleView;
    private ImageView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.introduce_activity);

        bindWidgetId();
        bindWidgetListener();
    }

    /* 绑定控件 */
    private void bindWidgetId() {
        titleView = (TextView) findViewById(R.id.headTitle);
        backView = (ImageView) findViewById(R.id.headLeftImage);
    }

    /* 设置控件 */
    private void bindWidgetListener() {
        titleView.setText("关于安途");
        titleView.setVisibility(View.VISIBLE);
        // Fake bold draws the title heavier through its Paint without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        backView.setVisibility(View.VISIBLE);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this screen, returning to whatever started it.
                finish();
            }
        });
    }
}
