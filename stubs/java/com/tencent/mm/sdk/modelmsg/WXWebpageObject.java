// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject, for running in Robolectric
// (see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelmsg;

/**
 * 网页类型的媒体对象。
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject
{
    public String webpageUrl;
}
