/*
 * Shows the activity rules from a bundled HTML asset in a WebView and lets that page's scripts
 * open two other screens. bindWidgetListener enables JavaScript and registers a MyObject under the
 * name myObject before loading the page, so the bridge is in place when the page's scripts run.
 */
package com.zalrovex.activity.myCenter.myInfo.cicInfo;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.homePage.recommend.RecommendNewActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceShareIntroduceActivity;

/**
 *功能：CIC会员活动规则
 */
public class CicInfoRuleActivity extends MyActivity{
	private WebView webView;
	
	@Override
	protected int getContentView() {
		return R.layout.cic_info_rule_activity;
	}

	@Override
	protected void bindWidgetId() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("活动详情");
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this object as the global myObject, and only its methods marked
		// @JavascriptInterface can be called from them.
		webView.addJavascriptInterface(new MyObject(this), "myObject");
		webView.loadUrl("file:///android_asset/cic_rule.html");
	}
	
	/**功能：引流自定义对象，在html页面中使用*/
	public class MyObject {
		Context context;
		
		MyObject(Context c){
			// Keeps the hosting activity so the bridge methods can start screens from it.
			context=c;
		}
		
		/**功能：快速推荐入口*/
		@JavascriptInterface
		public void toRecommend(){//名字前加@JavascriptInterface，在html页面中使用
			Intent intent = new Intent(context, RecommendNewActivity.class);
			context.startActivity(intent);
		}
		
		/**功能：自己购买入口*/
		@JavascriptInterface
		public void toBuy(){//名字前加@JavascriptInterface,在html页面中使用
			// Opens the service-sharing introduction screen with no extras.
			Intent intent = new Intent(context, MyServiceShareIntroduceActivity.class);
			context.startActivity(intent);
		}
	}
}
