/*
 * Buys combos and year cards against the test backend and checks the pay trace each purchase
 * writes before it goes to the Alipay or WeChat library. buy starts a screen with the extras the
 * combo buy screens read: a combo map under "COMBO" and an ISCOMBO flag. Every test that uses buy
 * gets the same combo priced at 150, with its own type and discount. Billing answers come from the
 * static PayTask.answerPaidForTest, which is reset to unpaid after each test, and WeChat requests
 * are read from WXAPIFactory.lastRequest.
 */
package com.zalrovex.activity.myOrder.order;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.next;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapItem;
import static com.zalrovex.AppTestSupport.timesShown;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.R;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddActivity;
import com.zalrovex.activity.myCenter.myCoupon.MyCouponQueryActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.server.BackendServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buying a combo (OrderCreateNewActivity, or OrderCreateActivity then OrderPayActivity) and year cards
 * (MyYearCardAddNewActivity): pay trace, then Alipay or WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class ComboPurchaseTest
{
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
    }

    @After
    public void billingBackToUnpaid()
    {
        PayTask.answerPaidForTest(false);
    }

    /** Started as CheckComboMangeActivity.toBuy starts the buy screens: the combo row under "COMBO" */
    private static <T extends Activity> T buy(Class<T> screen, String comboType, String discount)
    {
        // CHECKFEE becomes the old price shown, so "150" appears as ¥150.0. DISCOUNT becomes the
        // price paid, so "99" is traced as 99.0.
        HashMap<String, Object> combo = new HashMap<String, Object>();
        combo.put("COMBONAME", "尾气环保套餐");
        combo.put("COMBOTYPE", comboType);
        combo.put("CHECKITEMS", "尾气检测、OBD检测");
        combo.put("CHECKFEE", "150");
        combo.put("DISCOUNT", discount);
        combo.put("CHECKITEMPICTURE", "http://127.0.0.1/pic/combo2.png");
        Bundle bundle = new Bundle();
        // ISCOMBO is true for any type but "0": "2" gives true and the year card's "0" gives
        // false.
        bundle.putBoolean("ISCOMBO", !"0".equals(comboType));
        bundle.putSerializable("COMBO", combo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aComboPaidWithAlipayClosesTheScreenOnlyWhenTheBillingAnswersPaid()
    {
        OrderCreateNewActivity order = buy(OrderCreateNewActivity.class, "2", "99");
        assertEquals("¥150.0", ((TextView) order.findViewById(R.id.comboOldPrice)).getText().toString());
        assertEquals(0, timesShown(order, "合计：")); // the bar shows only the code's 套餐价格：¥99.0
        click(order.findViewById(R.id.sureButton));
        // Submitting before a payment option is chosen only shows a toast.
        waitForToast("请选择付款方式");

        click(order.findViewById(R.id.zhifubaoLayout));
        click(order.findViewById(R.id.sureButton));
        // While billing answers unpaid, the attempt fails but keeps the screen open. It writes one
        // trace at the combo's 99.0, with type "2" and STATUS "0".
        waitForToast("支付失败");
        assertFalse(order.isFinishing());
        List<Map<String, Object>> traces = server.state().list("payTraces");
        assertEquals(1, traces.size());
        assertEquals("99.0", traces.get(0).get("PAYMONEY"));
        assertEquals("2", traces.get(0).get("COMBOTYPE"));
        assertEquals("0", traces.get(0).get("STATUS"));

        PayTask.answerPaidForTest(true);
        // The retry after the paid answer succeeds, closes the screen and writes no second trace.
        click(order.findViewById(R.id.sureButton));
        waitForToast("支付成功");
        assertTrue(order.isFinishing());
        assertEquals(1, traces.size());
    }

    @Test
    public void theSingleYearCardIsNotPaidBeforeItsPriceIsKnown()
    {
        // Tapped right after setup, before any wait lets the card price arrive, so the screen
        // refuses to pay and writes no trace.
        MyYearCardAddActivity card = Robolectric.buildActivity(MyYearCardAddActivity.class).setup().get();
        click(card.findViewById(R.id.zhifubao));
        click(card.findViewById(R.id.sureButton));
        waitForToast("年卡价格未获取，请稍后再试");
        assertTrue(server.state().list("payTraces").isEmpty());
    }

    @Test
    public void aCouponChosenForTheOrderIsTakenOffThePrice()
    {
        OrderCreateActivity order = buy(OrderCreateActivity.class, "2", "99");
        click(order.findViewById(R.id.couponLayout));
        // The intent is peeked rather than taken, so next() below can still pick up the coupon
        // screen; it is kept so the result can be handed back.
        Intent request = shadowOf(order).peekNextStartedActivityForResult().intent;
        MyCouponQueryActivity coupons = next(order, MyCouponQueryActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tapItem(list, 0); // the usable coupon of 30
        assertTrue(coupons.isFinishing());
        // The two screens were built separately, so the coupon screen's result is delivered to the
        // order screen by hand.
        shadowOf(order).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("30.0", ((TextView) order.findViewById(R.id.couponPrice)).getText().toString());
        // 99 less the coupon of 30 leaves 69.0 to pay.
        assertEquals("69.0", ((TextView) order.findViewById(R.id.payPrice)).getText().toString());
    }

    /** OrderPayActivity as OrderCreateActivity starts it, for an unpaid order of 120 with a coupon of 20 */
    @Test
    public void anOrderPaidWithACouponIsTracedAtTheChargedAmountUnderOneTrace()
    {
        Bundle bundle = new Bundle();
        bundle.putString("ORDER_CODE", "jc20240602101500a002");
        bundle.putSerializable("ORDER", new HashMap<String, String>());
        bundle.putDouble("MONEY", 120);
        bundle.putDouble("COUPON", 20);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtras(bundle)).setup().get();
        // 120 less the coupon of 20 gives 100.0, the amount the trace must carry.
        assertEquals("100.0", ((TextView) pay.findViewById(R.id.payPrice)).getText().toString());

        click(pay.findViewById(R.id.zhifubaoLayout));
        click(pay.findViewById(R.id.sureButton));
        waitForToast("支付失败");
        List<Map<String, Object>> traces = server.state().list("payTraces");
        assertEquals(1, traces.size());
        assertEquals("jc20240602101500a002", traces.get(0).get("PAYITEM"));
        assertEquals("100.0", traces.get(0).get("PAYMONEY"));

        PayTask.answerPaidForTest(true);
        click(pay.findViewById(R.id.sureButton));
        waitForToast("支付成功");
        // The paid retry adds no trace, so the purchase stays under one.
        assertEquals(1, traces.size());
    }

    @Test
    public void threeYearCardsArePaidThroughWeChat()
    {
        // The server's first combo is set to 99.9, so the screen's price comes from the server and
        // not from the 298 passed in the extras.
        server.state().list("combos").get(0).put("DISCOUNT", 99.9);
        MyYearCardAddNewActivity card = buy(MyYearCardAddNewActivity.class, "0", "298");
        // the server's answer is the year card that the combos list sells
        waitFor(() -> "年卡".equals(((TextView) card.findViewById(R.id.cardName)).getText().toString()));
        click(card.findViewById(R.id.addLayout));
        click(card.findViewById(R.id.addLayout));
        click(card.findViewById(R.id.addLayout));
        // Three taps on addLayout give a count of 3, and the total is 3 × 99.9 = 299.70, which is
        // traced as 299.7.
        assertEquals("3", ((TextView) card.findViewById(R.id.countView)).getText().toString());
        assertEquals("299.70", ((TextView) card.findViewById(R.id.cardAllMoney)).getText().toString());

        WXAPIFactory.lastRequest = null;
        click(card.findViewById(R.id.weixinLayout));
        click(card.findViewById(R.id.sureButton));
        waitFor(() -> WXAPIFactory.lastRequest != null);
        // The WeChat request carries a prepay ID starting with "wx". The trace records PAYTYPE "1"
        // and ISTEN "0", and the screen stays open.
        assertTrue(((PayReq) WXAPIFactory.lastRequest).prepayId.startsWith("wx"));
        Map<String, Object> trace = server.state().list("payTraces").get(0);
        assertEquals("1", trace.get("PAYTYPE"));
        assertEquals("299.7", trace.get("PAYMONEY"));
        assertEquals("0", trace.get("ISTEN"));
        assertFalse(card.isFinishing());
    }
}
