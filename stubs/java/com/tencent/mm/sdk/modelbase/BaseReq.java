// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq, for running in Robolectric
// (see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求。
 */
public abstract class BaseReq
{
    /** 请求的唯一标识，微信在应答中带回 */
    public String transaction;
}
