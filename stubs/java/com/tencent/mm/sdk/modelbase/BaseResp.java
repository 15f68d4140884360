// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp, for running in Robolectric:
// the stand-in WeChat never answers by itself; a test builds a response and hands it over
// (see openapi.WXAPIFactory.pendingResponse).
package com.tencent.mm.sdk.modelbase;

/**
 * 微信的应答。
 */
public class BaseResp
{
    public interface ErrCode
    {
        /**
         * Only ERR_OK here; the SDK defines more codes.
         */
        int ERR_OK = 0;
    }

    public int errCode;
}
