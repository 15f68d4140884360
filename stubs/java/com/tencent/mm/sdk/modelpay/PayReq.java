// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (WeChat pay), for running in Robolectric
// (see openapi.WXAPIFactory: it is kept as the last request and nothing is paid).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信支付请求，各字段来自商户后台的预支付订单。
 */
public class PayReq extends BaseReq
{
    public String appId;

    public String partnerId;

    public String prepayId;

    public String packageValue;

    public String nonceStr;

    public String timeStamp;

    public String sign;
}
