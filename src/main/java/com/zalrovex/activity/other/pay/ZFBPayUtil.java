/*
 * Runs an Alipay payment for an order described by a Bundle and reports the outcome through
 * ResultListener. Constructing it with a non-null Bundle starts the whole flow: the fields are
 * read, getOrderInfo builds the order string and stores it in orderInfo, and that string is sent
 * to the getSign service. The returned signature arrives on signHandler, which calls pay; pay runs
 * PayTask on its own thread and posts the raw result to mHandler, which maps the status code to a
 * success value. Both handlers are created with the object, so it must be built on a thread with a
 * Looper, normally the main thread.
 */
package com.zalrovex.activity.other.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zalrovex.classes.pay.PayResult;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class ZFBPayUtil {
    // 商户PID
    public static final String PARTNER = "YOUR_PARTNER_ID";
    // 商户收款账号
    public static final String SELLER = "YOUR_PARTNER_ID";
    /**
     * Message what value that marks a PayTask result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Activity activity;
    private ResultListener resultListener;
    String SUBJECT = "";
    String MONEY;
    String OTHER_PAY_ORDER;
    /**
     * Stays -1 until a Bundle is read; 0 marks a year-card purchase, any other value a check
     * order.
     */
    int IS_YEAR_CARD = -1;
    int YEAR_CARD_NUM = 0;
    String PAY_ORDER_CODE;
    String NOTIFY_URL = "";
    String COMBOTYPE = "";


    /**
     * Written by getOrderInfo and reused unchanged by pay, so the string sent for signing and the
     * string paid are the same.
     */
    private String orderInfo;
    private String sign = "";

    public interface ResultListener {
        public void onResult(Bundle resultBak);
    }

    public ZFBPayUtil(Activity activity, Bundle bundle, ResultListener resultListener) {
        this.activity = activity;
        this.resultListener = resultListener;
        receiveData(bundle);
    }

    private void receiveData(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a Bundle without IS_YEAR_CARD is
            // treated as a year-card purchase.
            IS_YEAR_CARD = bundle.getInt("IS_YEAR_CARD");
            if (IS_YEAR_CARD == 0) {
                SUBJECT = "驾道车体检 — 购买年卡";
                YEAR_CARD_NUM = bundle.getInt("COUNT");
            } else {
                SUBJECT = "驾道车体检 — 体检订单";
            }
            OTHER_PAY_ORDER = bundle.getString("OTHER_PAY_ORDER");
            MONEY = bundle.getString("MONEY");
            PAY_ORDER_CODE = bundle.getString("PAY_ORDER_CODE");
            NOTIFY_URL = bundle.getString("NOTIFY_URL");
            COMBOTYPE = bundle.getString("COMBOTYPE");
            // Requests the signature as soon as the data is read; without a Bundle nothing is
            // requested and no payment starts.
            querySign();
        }
    }

    private String getBody() {
        Map<String, Object> map = new HashMap<String, Object>();
        // num is added only for year cards. Example: a year-card order for 3 cards gives isios 1,
        // isyearcard 0, the user id, num 3 and com.
        map.put("isios", 1);
        map.put("isyearcard", IS_YEAR_CARD);
        map.put("userid", LoginUserInfo.getInstance().getLoginUserInfo().getUserID());
        if (IS_YEAR_CARD == 0) {
            map.put("num", YEAR_CARD_NUM);
        }
        map.put("com", COMBOTYPE);
        String body = ToolUtil.mapToJson(map);
        return body;
    }

    private void querySign() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("isTen", "1");
        // getOrderInfo also sets the orderInfo field that pay later joins with the signature.
        params.put("message", getOrderInfo());
        WebServiceUtil.callWebService(activity, Services.MEMBER_SERVICE,
                "getSign", params, false, new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        Message msg = Message.obtain(signHandler);
                        msg.obj = result;
                        signHandler.sendMessage(msg);

                    }
                });
    }

    private Handler signHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The content taken from the reply by StringUtil.getContent becomes the signature, and
            // pay is called at once.
            sign = StringUtil.getContent(ToolUtil.changeString(msg.obj));
            pay();
        }
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay() {
        // Uses orderInfo from getOrderInfo and sign from signHandler, so it expects querySign's
        // round trip to have run first; the result is orderInfo followed by
        // &sign="<signature>"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();
        // PayTask.pay blocks until the payment screen returns, so it runs off the main thread and
        // its result is posted back through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功，“8000”代表结果确认中
                    new Intent();
                    Bundle resultBak = new Bundle();
                    // TextUtils.equals accepts null, so a missing status falls to the failure
                    // branch. Example: "9000" gives success 1, "8000" gives 2, any other code
                    // gives 0.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToolUtil.ToastMessage("支付成功", ToolUtil.RIGHT);
                        resultBak.putInt("success", 1);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToolUtil.ToastMessage("支付结果确认中", ToolUtil.RIGHT);
                        resultBak.putInt("success", 2);
                    } else {
                        // 其他值判断为支付失败
                        ToolUtil.ToastMessage("支付失败", ToolUtil.WRONG);
                        resultBak.putInt("success", 0);
                    }
                    // Without a listener the toast is still shown but the result Bundle goes
                    // nowhere.
                    if (resultListener != null)
                        resultListener.onResult(resultBak);
                    break;
                }
            }
        }
    };

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(activity);
        payTask.getVersion();
    }

    /**
     * Builds the order as key="value" pairs joined by &, with the order code, subject, JSON body,
     * amount and notify URL from the Bundle followed by fixed service settings.
     */
    private String getOrderInfo() {
        // 签约合作者身份ID
        orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + PAY_ORDER_CODE + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + SUBJECT + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + getBody() + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + MONEY + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

        //支付宝创建应用返回的APPID
        orderInfo += "&app_id=" + "\"YOUR_APP_ID\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"90m\"";

        return orderInfo;
    }

    /**
     * 获取签名类型
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
