/*
 * Shows the draw rules: onCreate inflates lucky_rule_activity, sets the header title and makes the
 * header's left image a visible back button that just finishes this screen.
 */
package com.zalrovex.activity.homePage.lucky;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;

/**
 * Extends Activity directly, so the header views are looked up and configured here.
 */
public class LuckyRuleActivity extends Activity {

    private ImageView backView;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_rule_activity);

        backView = (ImageView) findViewById(R.id.headLeftImage);
        titleView = (TextView) findViewById(R.id.headTitle);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleView.setText("抽奖规则");
    }
}
