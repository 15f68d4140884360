/*
 * Entry activity for WeChat SDK callbacks: onCreate hands its intent to the SDK, which calls onReq
 * or onResp on this activity. onResp forwards the error code and response to one static listener,
 * then closes the activity.
 */
package com.zalrovex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信结果回调 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;
	/**
	 * Static, so every instance shares it and the last listener set stays until replaced; while
	 * null, responses are only printed.
	 */
	private static ResultListener resultListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	public static void setResultListener(ResultListener listener)
	{
		resultListener = listener;
	}

	public interface ResultListener
	{
		public void onResult(int resultCode, BaseResp resp);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		System.out.println("微信返回    " + resp);
		if (resultListener != null)
			resultListener.onResult(resp.errCode, resp);
		finish();
	}
}
