/*
 * Shows the blue-sky award rules from a bundled HTML page, plus a button to the winner list.
 * bindWidgetListener sets the title, loads the page and attaches the guarded click handler.
 */
package com.zalrovex.activity.homePage.prize;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.utils.FastDoubleClickUtil;

/**
 * 蓝天活动详情
 */
public class SkyPrizeRuleActivity extends MyActivity {

	private Button allPrizeButton;
	private WebView webView;

	private int chooseStatus = 0;

	@Override
	protected int getContentView() {
		return R.layout.sky_prize_rule_activity;
	}

	@Override
	protected void bindWidgetId() {
		allPrizeButton = (Button) findViewById(R.id.sureButton);
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("活动详情");
		webView.loadUrl("file:///android_asset/sky_prize_rule_text.html");
		allPrizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					startActivity(new Intent(SkyPrizeRuleActivity.this,
							PrizeTypeManageActivity.class));
				}
			}
		});
	}

	private void chooseItem(int detailId) {
		chooseStatus = detailId;
	}
}
