/*
 * Exercises the orders tab of MainActivity: a pager of three order pages chosen through
 * chooseItem0 to chooseItem2, the detail opened from a row, commenting on an order, and a
 * pull-to-refresh layout that loads paid orders eight at a time. openOrdersTab builds
 * MainActivity, taps the third bottom item and idles the main looper, so the fragment transaction
 * runs before the fragment is looked up by its "myOrder" tag. Each page is a child fragment of the
 * pager, found by the tag the pager adapter gives it, and its list is read through its adapter.
 * The pull test drives the layout with synthetic touch events and polls its status lines while the
 * looper's clock runs.
 */
package com.zalrovex.activity.myOrder;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.next;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myOrder.myCheckOrder.CheckOrderCommentActivity;
import com.zalrovex.activity.myOrder.myCheckOrder.MyCheckOrderDetailActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** My orders: the third bottom item's three pages, the detail, commenting, and paging by eight. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest
{
    /**
     * The test backend; tests add or remove orders in its state before a load or reload.
     */
    private BackendServer server;

    /**
     * Set by openOrdersTab and used by getIdentifier and next, so openOrdersTab must run before
     * either of them.
     */
    private MainActivity main;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
    }

    /** Opens the orders tab of MainActivity (logged in) */
    private MainMyOrderFragment openOrdersTab()
    {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.mainSureCarItem));
        shadowOf(Looper.getMainLooper()).idle();
        return (MainMyOrderFragment) main.getSupportFragmentManager().findFragmentByTag("myOrder");
    }

    /** The list of the orders page at the pager position */
    private ListView page(MainMyOrderFragment orders, int position)
    {
        // The tag has the "android:switcher:<pager id>:<position>" form that FragmentPagerAdapter
        // gives its pages, so callers choose a page before looking it up.
        Fragment page = orders.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /** Rows of the list's adapter (a page's adapter shares the page's list, which a reload empties first) */
    private static int rows(ListView list)
    {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void choosePage(MainMyOrderFragment orders, int position)
    {
        click(orders.getView().findViewById(getIdentifier("chooseItem" + position)));
        // Idling runs the page switch queued by the click before the page's list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int getIdentifier(String name)
    {
        return main.getResources().getIdentifier(name, "id", "com.zalrovex");
    }

    @Test
    public void theOrdersTabShowsItsThreePagesAndARowOpensTheDetail()
    {
        MainMyOrderFragment orders = openOrdersTab();
        assertEquals("订单", text(orders.getView(), R.id.headTitle));
        ListView paid = page(orders, 0);
        waitFor(() -> rows(paid) == 2);
        View first = paid.getAdapter().getView(0, null, paid);
        assertEquals("JC202405***A003", text(first, R.id.orderCode));
        assertEquals("全车安全体检套餐", text(first, R.id.itemName));

        choosePage(orders, 1);
        // page() is called inside the lambda, so each poll looks the page up again instead of
        // holding a view from before the switch.
        waitFor(() -> rows(page(orders, 1)) == 2);
        choosePage(orders, 2);
        waitFor(() -> rows(page(orders, 2)) == 1);
        View commented = page(orders, 2).getAdapter().getView(0, null, page(orders, 2));
        // On the commented page a row hides its sure button and shows textItem instead.
        assertEquals(View.GONE, commented.findViewById(R.id.sureButton).getVisibility());
        assertEquals(View.VISIBLE, commented.findViewById(R.id.textItem).getVisibility());

        choosePage(orders, 0);
        waitFor(() -> rows(paid) == 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Position 1 of the paid page is order a004, whose detail is checked below.
        paid.performItemClick(null, 1, 0);
        MyCheckOrderDetailActivity detail = next(main, MyCheckOrderDetailActivity.class);
        // The detail fills in after its load, so the order code view is polled before any field is
        // read.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.orderCode).length() > 0);
        View screen = detail.getWindow().getDecorView();
        assertEquals("JC20240521083000A004", text(screen, R.id.orderCode));
        assertEquals("朝阳机动车检测站", text(screen, R.id.stationName));
        assertEquals("120.0", text(screen, R.id.orderPrice));
        assertEquals(2, rows((ListView) screen.findViewById(R.id.itemListView)));
        assertEquals("一汽-大众", text(screen, R.id.carBrandName));
        assertEquals("─速腾", text(screen, R.id.carVersion));
        assertEquals("1.6L", text(screen, R.id.carOut));
    }

    @Test
    public void theOrdersTabBuiltAgainKeepsItsThreePages()
    {
        MainMyOrderFragment orders = openOrdersTab();
        waitFor(() -> rows(page(orders, 0)) == 2);
        // Detaching and reattaching the fragment makes it build its view again. Executing the
        // detach first lets it complete before the attach is queued, and the idle then runs the
        // attach.
        main.getSupportFragmentManager().beginTransaction().detach(orders).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(orders).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // The rebuilt view must still offer three pages, and page 2 must still load its one
        // commented order.
        assertEquals(3, ((ViewPager) orders.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        choosePage(orders, 2);
        waitFor(() -> rows(page(orders, 2)) == 1);
    }

    @Test
    public void aCommentSentFromTheToCommentPageMovesTheOrderToTheCommentedOnes()
    {
        MainMyOrderFragment orders = openOrdersTab();
        choosePage(orders, 1);
        ListView toComment = page(orders, 1);
        waitFor(() -> rows(toComment) == 2);
        // Row 0 of the to-comment page is order a005, and its sure button opens the comment screen
        // for it.
        click(toComment.getAdapter().getView(0, null, toComment).findViewById(R.id.sureButton));
        CheckOrderCommentActivity comment = next(main, CheckOrderCommentActivity.class);
        waitFor(() -> "朝阳机动车检测站".equals(text(comment.getWindow().getDecorView(), R.id.stationName)));

        // Taps the first child of each of the three rating rows, so only the empty comment text is
        // left to refuse the first submit.
        for (int row : new int[] { R.id.taiduLayout, R.id.zhiliangLayout, R.id.shijianLayout })
        {
            click(((LinearLayout) comment.findViewById(row)).getChildAt(0));
        }
        click(comment.findViewById(R.id.sureButton));
        waitForToast("请填写评价");

        ((EditText) comment.findViewById(R.id.commentView)).setText("师傅很专业");
        // With text entered, the submit succeeds and finishes the screen. The backend moves order
        // a005 to STATUS "3" and stores the text under COMMENT.
        click(comment.findViewById(R.id.sureButton));
        waitForToast("评论成功");
        assertTrue(comment.isFinishing());
        Map<String, Object> order = State.find(server.state().list("orders"), "CHECKORDERID", "jc20240410090000a005");
        assertEquals("3", order.get("STATUS"));
        assertEquals("师傅很专业", ((Map<?, ?>) order.get("COMMENT")).get("COMMENTCONTENT"));

        choosePage(orders, 2);
        // The commented page now holds two orders: the one it had before plus a005.
        waitFor(() -> rows(page(orders, 2)) == 2);
    }

    @Test
    public void pullingUpLoadsTheNextEightUntilTheLastPageAndPullingDownReloads()
    {
        // Eight copies of order a004, with IDs jc20240101000000p000 to p007, bring the paid page
        // to ten orders. The first load shows eight, the first pull up adds the last two, and the
        // second pull up finds none left.
        List<Map<String, Object>> rows = server.state().list("orders");
        for (int i = 0; i < 8; i++)
        {
            // Each copy is a new map, so changing its CHECKORDERID leaves a004 itself unchanged.
            Map<String, Object> order = new LinkedHashMap<String, Object>(State.find(rows, "CHECKORDERID", "jc20240521083000a004"));
            order.put("CHECKORDERID", "jc20240101000000p00" + i);
            rows.add(order);
        }
        MainMyOrderFragment orders = openOrdersTab();
        ListView paid = page(orders, 0);
        PullToRefreshLayout layout = (PullToRefreshLayout) orders.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.bigLayout);
        waitFor(() -> rows(paid) == 8);

        pull(layout, paid, -1);
        waitFor(() -> rows(paid) == 10);
        // The next pull waits for the layout to settle, so it does not start while the last one is
        // still drawing back.
        waitFor(() -> settled(layout));
        pull(layout, paid, -1);
        // A pull past the last page shows the all-loaded text and adds no rows.
        waitFor(() -> shown(layout, "已加载全部"));
        assertEquals(10, rows(paid));
        waitFor(() -> settled(layout));

        // The prefix matches all eight copies, which leaves the two original paid orders for the
        // pull-down reload, so the page drops back to 2 rows.
        rows.removeIf(order -> String.valueOf(order.get("CHECKORDERID")).startsWith("jc20240101"));
        pull(layout, paid, 1);
        waitFor(() -> rows(paid) == 2);
    }

    /** Lets 100 ms pass on the clock, then tells whether the layout's load-more line shows the text */
    private static boolean shown(PullToRefreshLayout layout, String loadState)
    {
        // Each call lets 100 ms of the main looper's clock pass, so polling it from waitFor also
        // moves the layout's timed steps on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return loadState.equals(text(layout, R.id.loadstate_tv));
    }

    /** The layout has shown its result and drawn back (finish listener fired) */
    private static boolean settled(PullToRefreshLayout layout)
    {
        // Both lines back at their idle texts mean the layout has finished the last pull, whether
        // up or down.
        return shown(layout, "上拉加载更多") && "下拉刷新".equals(text(layout, R.id.state_tv));
    }

    /** A finger drag on the layout: up (direction -1) from the list's end, or down (1) from its top */
    private static void pull(PullToRefreshLayout layout, ListView list, int direction)
    {
        // Selecting the last row or the first puts the list at the edge the pull starts from, and
        // the idle lets that selection lay out.
        list.setSelection(direction < 0 ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // Starts at the layout's centre and makes twenty moves of 20 px each, 10 ms apart, then
        // releases at 400 px and 300 ms. Direction -1 moves y upward and 1 moves it downward.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++)
        {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + direction * i * 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + direction * 400, 0));
    }
}
