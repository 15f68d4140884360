/*
 * Starts a WeChat app payment from a Bundle of order details. The constructor reads the Bundle
 * and, if it is non-null, at once asks the server's getSign method for a prepay order, sending the
 * isTen flag and an order string of app id, merchant id, a fresh nonce and timestamp, subject,
 * attach JSON, order code, amount in hundredths and notify URL. The reply arrives on
 * prepayHandler, and on a "1" status its PREPAYID and SIGN go into a PayReq sent through the
 * WeChat SDK. nonceStr and timeStamp are kept so the request carries the same values as the order
 * string.
 */
package com.zalrovex.activity.other.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.constants.Constants;
import com.zalrovex.constants.MyUAD;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：与ZFBPayUtil相同的参数（Bundle），由服务器（getSign，isTen 为支付方式）
 * 生成预支付单并签名，再通过微信SDK发起支付。
 */
public class WXPayUtil {
    private Activity activity;
    String SUBJECT = "";
    String MONEY;
    String OTHER_PAY_ORDER;
    /**
     * -1 until a Bundle is read; 0 marks a year-card purchase, which changes the default subject
     * and adds the card count to attach.
     */
    int IS_YEAR_CARD = -1;
    /**
     * Passed through unchanged as the isTen parameter of getSign.
     */
    int IS_TEN = 0;
    int YEAR_CARD_NUM = 0;
    String PAY_ORDER_CODE;
    String NOTIFY_URL = "";
    String COMBOTYPE = "";

    /**
     * Set once per getOrderInfo call and reused by pay, so they must not change between the two.
     */
    private String nonceStr;
    private String timeStamp;

    public WXPayUtil(Activity activity, Bundle bundle) {
        this.activity = activity;
        receiveData(bundle);
    }

    private void receiveData(Bundle bundle) {
        // A null Bundle leaves the defaults and sends no request.
        if (bundle != null) {
            IS_YEAR_CARD = bundle.getInt("IS_YEAR_CARD");
            IS_TEN = bundle.getInt("ISTEN");
            if (IS_YEAR_CARD == 0) {
                // The default subject is used when SUBJECT is missing or null.
                SUBJECT = bundle.getString("SUBJECT", "驾道车体检 — 购买年卡");
                YEAR_CARD_NUM = bundle.getInt("COUNT");
            } else {
                SUBJECT = bundle.getString("SUBJECT", "驾道车体检 — 体检订单");
            }
            OTHER_PAY_ORDER = bundle.getString("OTHER_PAY_ORDER");
            MONEY = bundle.getString("MONEY");
            PAY_ORDER_CODE = bundle.getString("PAY_ORDER_CODE");
            NOTIFY_URL = bundle.getString("NOTIFY_URL");
            COMBOTYPE = bundle.getString("COMBOTYPE");
            // Called last so every field above is filled before the order string is built.
            queryPrepay();
        }
    }

    /**
     * 附加数据，与支付宝的body相同
     */
    private String getAttach() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The map becomes JSON for the attach parameter; num is present only for year-card
        // purchases.
        map.put("isios", 1);
        map.put("isyearcard", IS_YEAR_CARD);
        map.put("userid", LoginUserInfo.getInstance().getLoginUserInfo().getUserID());
        if (IS_YEAR_CARD == 0) {
            map.put("num", YEAR_CARD_NUM);
        }
        map.put("com", COMBOTYPE);
        return ToolUtil.mapToJson(map);
    }

    /**
     * 订单信息，服务器据此生成预支付单并对支付请求签名
     */
    private String getOrderInfo() {
        // A UUID string with its four dashes removed gives a 32-character nonce.
        nonceStr = ToolUtil.getUUID().replace("-", "");
        // Seconds since the epoch, not milliseconds.
        timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 金额以分为单位
        long totalFee = Math.round(ToolUtil.changeDouble(MONEY) * 100);

        // Fields are joined as key=value pairs with &, in this fixed order.
        String orderInfo = "appid=" + MyUAD.WX_APP_ID;
        orderInfo += "&mch_id=" + Constants.MERCHANTID;
        orderInfo += "&nonce_str=" + nonceStr;
        orderInfo += "&timestamp=" + timeStamp;
        orderInfo += "&body=" + SUBJECT;
        orderInfo += "&attach=" + getAttach();
        orderInfo += "&out_trade_no=" + PAY_ORDER_CODE;
        orderInfo += "&total_fee=" + totalFee;
        orderInfo += "&notify_url=" + NOTIFY_URL;
        orderInfo += "&trade_type=APP";
        return orderInfo;
    }

    private void queryPrepay() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("isTen", String.valueOf(IS_TEN));
        // getOrderInfo runs here, so the nonce and timestamp are set before the request goes out
        // and before pay reads them.
        params.put("message", getOrderInfo());
        WebServiceUtil.callWebService(activity, Services.MEMBER_SERVICE,
                "getSign", params, false, new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        Message msg = Message.obtain(prepayHandler);
                        msg.obj = result;
                        prepayHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 服务器返回 1_{"PREPAYID":预支付单号,"SIGN":支付请求签名}
     */
    private Handler prepayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = ToolUtil.changeString(msg.obj);
            // 失败时WebServiceUtil已经提示
            if (StringUtil.getResult(result).equals("1")) {
                Map<String, Object> data = ToolUtil.analyseJsonToMap(result);
                pay(ToolUtil.changeString(data.get("PREPAYID")), ToolUtil.changeString(data.get("SIGN")));
            }
        }
    };

    /**
     * 调用微信SDK支付
     */
    private void pay(String prepayId, String sign) {
        // A new API instance is created and registered with the app id on each payment.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, MyUAD.WX_APP_ID, true);
        api.registerApp(MyUAD.WX_APP_ID);

        PayReq req = new PayReq();
        req.appId = MyUAD.WX_APP_ID;
        req.partnerId = Constants.MERCHANTID;
        req.prepayId = prepayId;
        // Fixed package value the WeChat SDK expects for app payments.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        // false means the request could not be handed to WeChat; the outcome of an accepted
        // payment is not reported here.
        if (!api.sendReq(req)) {
            ToolUtil.ToastMessage("支付失败", ToolUtil.WRONG);
        }
    }
}
