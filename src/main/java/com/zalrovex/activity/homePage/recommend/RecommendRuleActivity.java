/*
 * Shows the recommendation rules screen, a titled page whose WebView loads a bundled HTML file
 * from the app's assets once the widgets are bound.
 */
package com.zalrovex.activity.homePage.recommend;

import android.webkit.WebView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;

public class RecommendRuleActivity extends MyActivity {
	private WebView webView;
	@Override
	protected int getContentView() {
		return R.layout.recommend_rule_activity;
	}

	@Override
	protected void bindWidgetId() {
		webView = (WebView) findViewById(R.id.webView);
		
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("活动详情");
		webView.loadUrl("file:///android_asset/recommend_rule_text.html");
	}
}
