/*
 * Drives the combo screens reached from MainActivity against the server replacement. Each test
 * resets it through server() and may edit it through server.state() before opening a screen.
 * Helpers wait for lists to lay out every row, read text by view id, and pull the COMBO map from
 * the Intent a screen started. The tests check the offer and plain lists, a combo's item page, one
 * item's page and the cart, and the refusals for an expired offer, a sold-out offer and a per-user
 * limit.
 */
package com.zalrovex.activity.homePage;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapItem;
import static com.zalrovex.AppTestSupport.timesShown;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static com.zalrovex.activity.homePage.HomeSteps.main;
import static com.zalrovex.activity.homePage.HomeSteps.open;
import static com.zalrovex.activity.homePage.HomeSteps.openCombos;
import static com.zalrovex.activity.homePage.HomeSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.checkItem.CheckComboDetailNewActivity;
import com.zalrovex.activity.homePage.checkItem.CheckComboMangeActivity;
import com.zalrovex.activity.homePage.checkItem.CheckItemDetailActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.activity.myOrder.order.OrderCreateNewActivity;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Combos from the home page: the offers, a combo's items, one item's page, buying, and the offers one may not buy. */
@RunWith(RobolectricTestRunner.class)
public class CombosTest
{
    /**
     * Set in setUp for each test; tests edit its state before opening the screen that reads it.
     */
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
    }

    @After
    public void tearDown()
    {
        HomeSteps.closeAll();
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row as the list shows it. */
    private static View row(ListView list, int position)
    {
        // getChildAt takes a view index. That index matches the adapter position here because
        // list() waits until every row is a child, so the first visible row is position 0.
        return list.getChildAt(position);
    }

    private static ListView list(Activity activity, int id)
    {
        ListView list = (ListView) activity.findViewById(id);
        // Lists fill after web answers arrive on other threads. Waiting for the adapter and for
        // one child per item keeps row() lookups valid.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private static Map<String, Object> combo(Activity from, Class<? extends Activity> target)
    {
        // The start may come after a web answer, so this waits for a recorded start before reading
        // the Intent's COMBO extra.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> combo = (Map<String, Object>) started(from, target).getSerializableExtra("COMBO");
        return combo;
    }

    @Test
    public void theCombosListOffersAndPlainCombosAndBuysThem()
    {
        CheckComboMangeActivity combos = openCombos(main());
        ListView offers = list(combos, R.id.listView00);
        ListView plain = list(combos, R.id.listView01);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals(2, plain.getAdapter().getCount());

        View offer = row(offers, 0);
        assertEquals("套餐二 限时特惠", text(offer, R.id.comboName));
        assertEquals("尾气检测、刹车检测、灯光检测", text(offer, R.id.comboDetail));
        // The countdown is days, then two-digit hours, minutes and seconds. The first argument
        // puts the actual text in the failure message.
        assertTrue(text(offer, R.id.limitView), text(offer, R.id.limitView).matches("\\d+天\\d\\d时\\d\\d分\\d\\d秒"));
        assertEquals("仅剩63张", text(offer, R.id.lastNum));
        assertEquals("(每个用户最多购买 2 张)", text(offer, R.id.personBuyNum));
        ProgressBar stock = (ProgressBar) offer.findViewById(R.id.totalNum);
        assertEquals(100, stock.getMax());
        // The bar's progress of 37 with a max of 100 agrees with the 63 shown as left.
        assertEquals(37, stock.getProgress());

        // a plain combo of COMBOTYPE 0 is a year card
        assertEquals("年卡", text(row(plain, 0), R.id.comboName));
        click(row(plain, 0).findViewById(R.id.sureButton));
        assertEquals("年卡", combo(combos, MyYearCardAddNewActivity.class).get("COMBONAME"));

        // the offer's page lists its items; buying it asks isCanBuyComboItems first
        tapItem(offers, 0);
        CheckComboDetailNewActivity detail = open(combos, CheckComboDetailNewActivity.class);
        ListView items = list(detail, R.id.listView);
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("刹车检测", text(row(items, 1), R.id.itemName));
        assertEquals("价格：¥99", ((TextView) detail.findViewById(R.id.comboNowPrice)).getText().toString());
        // it has no description: the description view is hidden
        waitFor(() -> detail.findViewById(R.id.comboDetail).getVisibility() == View.GONE);
        assertEquals(0, timesShown(detail, "套餐价：")); // the price's label is the code's own
        assertEquals(0, timesShown(detail, "合计：")); // the items' total row, which nothing fills, stays hidden
        click(detail.findViewById(R.id.sureButton));
        // String.valueOf accepts COMBOTYPE whether the map holds it as a number or as a string.
        assertEquals("2", String.valueOf(combo(detail, OrderCreateNewActivity.class).get("COMBOTYPE")));
    }

    @Test
    public void aCheckItemsPageShowsItsPictureTextAndPriceAndPutsItInTheCart()
    {
        CheckComboMangeActivity combos = openCombos(main());
        tapItem(list(combos, R.id.listView01), 1);
        CheckComboDetailNewActivity detail = open(combos, CheckComboDetailNewActivity.class);
        ListView items = list(detail, R.id.listView);
        assertEquals(View.VISIBLE, row(items, 1).findViewById(R.id.giftFlag).getVisibility());

        tapItem(items, 1);
        CheckItemDetailActivity item = open(detail, CheckItemDetailActivity.class);
        assertEquals("空燃比检测", ((TextView) item.findViewById(R.id.headTitle)).getText().toString());
        WebView text = (WebView) item.findViewById(R.id.itemName);
        waitFor(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        // The WebView's content is read from Robolectric's record of the last loadDataWithBaseURL
        // call, since nothing renders here.
        assertEquals("<p>检测发动机燃烧时空气与燃油的比例。</p>", shadowOf(text).getLastLoadDataWithBaseURL().data);
        // The item picture loads asynchronously, so the test waits until the ImageView has a
        // drawable.
        waitFor(() -> ((android.widget.ImageView) item.findViewById(R.id.itemImage)).getDrawable() != null);
        assertEquals("¥30", text(item.getWindow().getDecorView(), R.id.itemPrice));

        click(item.findViewById(R.id.sureButton));
        waitForToast("加入购物车成功");
        // SureCarInfo holds the cart in memory; the item added here must be its first entry.
        assertEquals("空燃比检测", SureCarInfo.getInstance().getSureCarInfo().get(0).get("CHECKITEM"));
    }

    @Test
    public void aLimitedOfferPastItsEndIsGreyedAndRefused()
    {
        // the server's clock is past the offer's end: the row says so, greyed, and the server refuses it
        State.find(server.state().list("combos"), "COMBOTYPE", 2).put("ENDTIME", "2016-01-01 00:00:00");
        // The edit must come before openCombos, since the list is read from the server when the
        // screen opens.
        CheckComboMangeActivity combos = openCombos(main());
        View offer = row(list(combos, R.id.listView00), 0);
        assertEquals("已过期", text(offer, R.id.limitView));
        // The grey look is checked through the drawable resource the button's background was built
        // from.
        assertEquals(R.drawable.shape_rect_corner_grey, shadowOf(offer.findViewById(R.id.sureButton).getBackground()).getCreatedFromResId());

        click(offer.findViewById(R.id.sureButton));
        waitForToast("活动已结束");
        // getNextStartedActivity consumes the record, so null here means the refused tap started
        // no screen.
        assertNull(shadowOf(combos).getNextStartedActivity());
    }

    @Test
    public void aComboTheUserMayNoLongerBuyIsRefused()
    {
        // the sold-out offer, then the other offer once the member has bought as many as one may
        CheckComboMangeActivity combos = openCombos(main());
        ListView offers = list(combos, R.id.listView00);
        // Row 1 is the offer with no stock left; tapping it must end in a refusal toast rather
        // than a new screen.
        assertEquals("仅剩0张", text(row(offers, 1), R.id.lastNum));
        click(row(offers, 1).findViewById(R.id.sureButton));
        waitForToast("已售完");

        for (int i = 0; i < 2; i++)
        {
            Map<String, Object> service = new LinkedHashMap<String, Object>();
            service.put("USERID", "1");
            service.put("COMBOTYPE", 2);
            // Two service records of COMBOTYPE 2 for user 1 reach the limit of 2 per user that row
            // 0 showed, so the next tap is refused.
            server.state().list("services").add(service);
        }
        click(row(offers, 0).findViewById(R.id.sureButton));
        waitForToast("每个用户最多购买 2 张");
        assertNull(shadowOf(combos).getNextStartedActivity());
    }
}
