// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage, for running in Robolectric
// (see openapi.WXAPIFactory).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享的消息：标题、描述、缩略图和媒体对象（如网页）。
 */
public class WXMediaMessage
{
    /** 消息中的媒体对象 */
    public interface IMediaObject
    {
    }

    public String title;

    public String description;

    public String messageExt;

    /** 缩略图（JPEG） */
    public byte[] thumbData;

    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject)
    {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            thumbData = out.toByteArray();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
