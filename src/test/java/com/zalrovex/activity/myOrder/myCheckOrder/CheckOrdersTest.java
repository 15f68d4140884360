/*
 * Covers the check-order screen opened from my center: four tabs of orders, opening the comment or
 * detail screen from a row, cancelling an order, and paying one. setUp logs in and opens the list
 * through MainActivity. Each tab's list and its chooseItem button are found by building the id
 * name from the tab number. Row reads go through the adapter wrapped inside HeaderViewListAdapter,
 * so counts and row indexes leave out the list's header and footer views. Payment outcomes come
 * from PayTask.answerPaidForTest and WeChat requests are read from WXAPIFactory.lastRequest; both
 * are static, so each test sets or resets them.
 */
package com.zalrovex.activity.myOrder.myCheckOrder;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.next;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapInMyCenter;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.sureCar.OrderPayActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowSystemClock;

/** Check orders (my center → 我的订单): four tabs, cancelling and paying an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class CheckOrdersTest
{
    private BackendServer server;

    private MyCheckOrderQueryActivity checkOrders;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
        MainActivity main = tapInMyCenter(R.id.myCheckOrderLayout);
        checkOrders = next(main, MyCheckOrderQueryActivity.class);
    }

    /**
     * The paid answer is static and outlives a test, so each test ends by setting it back to
     * unpaid for the next one.
     */
    @After
    public void billingBackToUnpaid()
    {
        PayTask.answerPaidForTest(false);
    }

    private ListView list(int tab)
    {
        // Tab 0 maps to listView00 and tab 3 to listView03.
        return (ListView) checkOrders.findViewById(checkOrders.getResources().getIdentifier("listView0" + tab, "id", "com.zalrovex"));
    }

    private void chooseTab(int tab)
    {
        click(checkOrders.findViewById(checkOrders.getResources().getIdentifier("chooseItem" + tab, "id", "com.zalrovex")));
    }

    /** The row views are those of the adapter inside the header/footer wrapper */
    private View row(int tab, int position)
    {
        ListView list = list(tab);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    private int rows(int tab)
    {
        ListView list = list(tab);
        // A result of -1 means the list has no adapter yet, so a wait for 0 rows cannot pass
        // before the list is set up.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void theFourTabsListTheOrdersAndACancelledOrderLeaves()
    {
        waitFor(() -> rows(0) == 2);
        // Expected row counts, indexed by tab; the two rows of tab 0 are waited for before the
        // loop.
        int[] counts = { 2, 2, 2, 1 };
        for (int tab = 1; tab < 4; tab++)
        {
            // The lambda needs an effectively final copy of the loop variable.
            final int t = tab;
            chooseTab(tab);
            waitFor(() -> rows(t) == counts[t]);
        }
        // The first order on tab 2 is a005, and its sure button opens the comment screen with that
        // ID.
        click(row(2, 0).findViewById(R.id.sureButton));
        assertEquals("jc20240410090000a005", next(checkOrders, CheckOrderCommentActivity.class).getIntent().getStringExtra("CHECKORDERID"));
        assertEquals(View.GONE, row(3, 0).findViewById(R.id.sureButton).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // ListView positions count header views before the wrapped rows that row() and rows() use;
        // position 1 here opens the detail of a007.
        list(3).performItemClick(null, 1, 0);
        assertEquals("jc20240301100000a007", next(checkOrders, MyCheckOrderDetailActivity.class).getIntent().getStringExtra("CHECKORDERID"));

        chooseTab(0);
        // Cancelling the first order on tab 0 (a001) removes it from both the backend and the tab,
        // which leaves JC202406***A002 first.
        click(row(0, 0).findViewById(R.id.cancelButton));
        waitFor(() -> rows(0) == 1);
        waitForToast("取消订单成功");
        assertEquals("JC202406***A002", ((TextView) row(0, 0).findViewById(R.id.orderCode)).getText().toString());
        assertNull(State.find(server.state().list("orders"), "CHECKORDERID", "jc20240601093015a001"));
    }

    @Test
    public void aTabChosenBeforeTheFirstTabsReplyGetsOnlyItsOwnRows()
    {
        // Replaces the screen from setUp with one that is only created, so the tab choice below is
        // made before the first tab's reply comes back.
        checkOrders = Robolectric.buildActivity(MyCheckOrderQueryActivity.class).create().get();
        chooseTab(1); // the unpaid tab's first page has not been answered yet
        waitFor(() -> rows(1) == 2);
        chooseTab(0);
        waitFor(() -> rows(0) == 2);
        assertEquals("JC202406***A001", ((TextView) row(0, 0).findViewById(R.id.orderCode)).getText().toString());
        chooseTab(1);
        assertEquals(2, rows(1));
        // Tab 1 still holds its own two rows, led by JC202405***A003, with nothing from tab 0's
        // later reply mixed in.
        assertEquals("JC202405***A003", ((TextView) row(1, 0).findViewById(R.id.orderCode)).getText().toString());
    }

    @Test
    public void payingAnUnpaidOrderStaysUnpaidUntilTheBillingAnswersPaid()
    {
        waitFor(() -> rows(0) == 2);
        // Row 1 of tab 0 is order a002, and its sure button opens the pay screen at that order's
        // price of 120.0.
        click(row(0, 1).findViewById(R.id.sureButton));
        OrderPayActivity pay = next(checkOrders, OrderPayActivity.class);
        assertEquals("120.0", ((TextView) pay.findViewById(R.id.payPrice)).getText().toString());

        click(pay.findViewById(R.id.zhifubaoLayout));
        click(pay.findViewById(R.id.sureButton));
        // While billing answers unpaid, the zhifubaoLayout option fails and the screen stays open.
        // One pay trace is written for a002 with STATUS "0", and the order's STATUS stays "0".
        waitForToast("支付失败");
        assertFalse(pay.isFinishing());
        List<Map<String, Object>> traces = server.state().list("payTraces");
        assertEquals(1, traces.size());
        assertEquals("jc20240602101500a002", traces.get(0).get("PAYITEM"));
        assertEquals("0", traces.get(0).get("STATUS"));
        assertEquals("0", State.find(server.state().list("orders"), "CHECKORDERID", "jc20240602101500a002").get("STATUS"));

        // Cleared so the wait below can only pass on a request made by this tap.
        WXAPIFactory.lastRequest = null;
        click(pay.findViewById(R.id.weixinLayout));
        click(pay.findViewById(R.id.sureButton));
        waitFor(() -> WXAPIFactory.lastRequest != null);
        assertTrue(((PayReq) WXAPIFactory.lastRequest).prepayId.startsWith("wx"));
        assertFalse(pay.isFinishing());

        // Once billing answers paid, the same option succeeds and finishes the screen.
        PayTask.answerPaidForTest(true);
        click(pay.findViewById(R.id.zhifubaoLayout));
        click(pay.findViewById(R.id.sureButton));
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    /** OrderPayActivity as the cart's OrderCreateActivity starts it: an order of 120 with a coupon of 20 */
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
        // 120 less the coupon of 20 gives the 100.0 that is shown and traced.
        assertEquals("100.0", ((TextView) pay.findViewById(R.id.payPrice)).getText().toString());

        click(pay.findViewById(R.id.zhifubaoLayout));
        click(pay.findViewById(R.id.sureButton));
        waitForToast("支付失败");
        List<Map<String, Object>> traces = server.state().list("payTraces");
        assertEquals(1, traces.size());
        assertEquals("100.0", traces.get(0).get("PAYMONEY"));

        PayTask.answerPaidForTest(true);
        click(pay.findViewById(R.id.sureButton));
        waitForToast("支付成功");
        // The paid retry adds no second trace.
        assertEquals(1, traces.size());
    }
}
