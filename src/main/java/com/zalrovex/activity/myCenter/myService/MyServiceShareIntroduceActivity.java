/*
 * Shows the card-sharing rules by loading a bundled HTML asset into a WebView under a fixed title;
 * the WebView is bound in bindWidgetId and used in bindWidgetListener.
 */
package com.zalrovex.activity.myCenter.myService;

import android.webkit.WebView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;

public class MyServiceShareIntroduceActivity extends MyActivity {
	
	
	private WebView webView;
	

	@Override
	protected int getContentView() {
		return R.layout.my_service_share_introduce_activity;
	}

	@Override
	protected void bindWidgetId() {
		
		webView = (WebView) findViewById(R.id.webView);

	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("车辆体检卡分享详解");
		webView.loadUrl("file:///android_asset/service_share_rule_text.html");
	}
}
