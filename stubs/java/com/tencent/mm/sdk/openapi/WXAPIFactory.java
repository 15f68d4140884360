// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat sign-in, share and pay),
// for running in Robolectric. There is no WeChat app: registerApp and sendReq are accepted (true), the last
// request sent is kept in lastRequest for a test to read, and nothing answers by itself. handleIntent (called
// by the app's WXEntryActivity) hands over pendingResponse, which only a test sets: when it is set,
// handleIntent clears it, calls handler.onResp with it and returns true; otherwise it calls nothing and
// returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 创建 IWXAPI 实例。
 */
public class WXAPIFactory
{
    /** 最近一次 sendReq 发出的请求 */
    public static volatile BaseReq lastRequest;

    /** 下一次 handleIntent 交给处理者的应答（只由测试设置） */
    public static volatile BaseResp pendingResponse;

    public static IWXAPI createWXAPI(Context context, String appId)
    {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature)
    {
        // appId and checkSignature are ignored here, unlike the SDK, which keeps the app id for
        // its requests.
        return new WXAPI();
    }

    private static class WXAPI implements IWXAPI
    {
        @Override
        public boolean registerApp(String appId)
        {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req)
        {
            lastRequest = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
        {
            BaseResp resp = pendingResponse;
            if (resp == null)
            {
                return false;
            }
            pendingResponse = null;
            handler.onResp(resp);
            return true;
        }
    }
}
