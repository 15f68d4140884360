// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (WeChat sign-in), for running in
// Robolectric (see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信授权登录。
 */
public final class SendAuth
{
    private SendAuth()
    {
    }

    public static class Req extends BaseReq
    {
        public String scope;

        public String state;
    }

    public static class Resp extends BaseResp
    {
        /** 授权码，用于换取 access_token */
        public String code;
    }
}
