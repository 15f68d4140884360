// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, for running in Robolectric
// (see WXAPIFactory for what the stand-in does).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 与微信通信的接口。
 */
public interface IWXAPI
{
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
