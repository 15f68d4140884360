// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (share), for running in
// Robolectric (see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 分享消息到微信。
 */
public class SendMessageToWX
{
    public static class Req extends BaseReq
    {
        /** 分享给好友 */
        public static final int WXSceneSession = 0;

        /** 分享到朋友圈 */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;
    }
}
