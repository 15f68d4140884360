// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing), for running in Robolectric.
// pay(...) answers unpaid, in the SDK's result form
//   resultStatus={6001};memo={用户中途取消};result={}
// (6001 = the user cancelled). Only a test may make it answer paid, by calling answerPaidForTest(true):
//   resultStatus={9000};memo={};result={<the order info passed to pay>}
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付任务（在子线程中调用 pay）。
 */
public class PayTask
{
    private static volatile boolean answerPaid;

    public PayTask(Activity activity)
    {
    }

    /** 只由测试调用：true 时 pay 答复已支付 */
    public static void answerPaidForTest(boolean paid)
    {
        answerPaid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading)
    {
        if (answerPaid)
        {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public String getVersion()
    {
        // A fixed text, unlike the SDK, which gives its version.
        return "stand-in";
    }
}
