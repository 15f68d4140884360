/*
 * Opens SkyPrizeActivity from the home tab's image03 and follows its buttons to my prizes, my
 * latest prize, the rules, the prize periods and the monthly and yearly winner lists, checking the
 * texts the test server's data produces. The first text helper reads a view inside a row or cell,
 * and the second searches a whole window. rows waits until a list has laid out a given number of
 * rows. The second test empties the server's prizes to reach the empty state and its toast.
 */
package com.zalrovex.activity.homePage;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static com.zalrovex.activity.homePage.HomeSteps.home;
import static com.zalrovex.activity.homePage.HomeSteps.main;
import static com.zalrovex.activity.homePage.HomeSteps.open;
import static com.zalrovex.activity.homePage.HomeSteps.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.prize.MonthPrizeActivity;
import com.zalrovex.activity.homePage.prize.PrizeTypeManageActivity;
import com.zalrovex.activity.homePage.prize.SkyPrizeActivity;
import com.zalrovex.activity.homePage.prize.SkyPrizeRuleActivity;
import com.zalrovex.activity.homePage.prize.YearPrizeActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myPrize.MyLastPrizeActivity;
import com.zalrovex.activity.myCenter.myPrize.MyPrizeQueryActivity;
import com.zalrovex.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blue-sky prize: my total and latest prize, my prizes, the rules and the winner lists. */
@RunWith(RobolectricTestRunner.class)
public class SkyPrizeTest
{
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

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id)
    {
        // Searches the window's decor view, so any view in the activity's window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static SkyPrizeActivity openSkyPrize()
    {
        MainActivity main = main();
        click(home(main).findViewById(R.id.image03));
        SkyPrizeActivity sky = open(main, SkyPrizeActivity.class);
        // Waits until the request dialogs are gone, so the summary fields hold the server's values
        // before a test reads them.
        waitForAnswers();
        return sky;
    }

    /** The list's rows once they show. */
    private static ListView rows(Activity activity, int id, int count)
    {
        ListView list = (ListView) activity.findViewById(id);
        // getChildCount counts only row views that are attached, so the wait covers both the
        // adapter being set and the rows being laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    @Test
    public void theBlueSkyPrizeShowsMyPrizesAndTheWinners() throws Exception
    {
        SkyPrizeActivity sky = openSkyPrize();
        // The summary screen shows amounts with one decimal ("800.0元"), while the latest-prize
        // screen below shows whole amounts ("500元").
        assertEquals("800.0元", text(sky, R.id.money));
        assertEquals("低排放月奖  一等奖", text(sky, R.id.prizeType));
        assertEquals("500.0元", text(sky, R.id.prizeMoney));
        assertEquals("2016-05", text(sky, R.id.prizeDate));

        click(sky.findViewById(R.id.button01));
        MyPrizeQueryActivity mine = open(sky, MyPrizeQueryActivity.class);
        // Row 1 is the second of the member's two prizes, the yearly one.
        View year = rows(mine, R.id.listView, 2).getChildAt(1);
        assertEquals("2015", text(year, R.id.prizeDate));
        assertEquals("维修减排", text(year, R.id.prizeType));
        assertEquals("年度奖", text(year, R.id.prizeName));
        assertEquals("二等奖", text(year, R.id.prizeDj));

        click(sky.findViewById(R.id.button02));
        MyLastPrizeActivity last = open(sky, MyLastPrizeActivity.class);
        // The latest prize is fetched after the screen opens, so the test waits until the amount
        // text is no longer empty.
        waitFor(() -> text(last, R.id.prizeMoney).length() > 0);
        assertEquals("2016-06-05", text(last, R.id.prizeDate));
        assertEquals("2016年05月低排放月度奖", text(last, R.id.prizeName));
        assertEquals("一等奖", text(last, R.id.prizeType));
        assertEquals("500元", text(last, R.id.prizeMoney));

        click(sky.findViewById(R.id.moreView));
        SkyPrizeRuleActivity rules = open(sky, SkyPrizeRuleActivity.class);
        assertEquals("file:///android_asset/sky_prize_rule_text.html", shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
        rules.getAssets().open("sky_prize_rule_text.html").close();
        // The prize periods screen is reached through the rules screen's sureButton, so it is
        // built from rules, not from sky.
        click(rules.findViewById(R.id.sureButton));
        PrizeTypeManageActivity periods = open(rules, PrizeTypeManageActivity.class);
        GridView greenMonths = (GridView) periods.findViewById(R.id.gridView01);
        GridView goodYears = (GridView) periods.findViewById(R.id.gridView04);
        // gridView01 must show two monthly cells and gridView04 one yearly cell; both are filled
        // by server answers.
        waitFor(() -> greenMonths.getChildCount() == 2 && goodYears.getChildCount() == 1);
        assertEquals("05", text(greenMonths.getChildAt(0), R.id.prizeMouth));
        assertEquals("超低排放奖", text(greenMonths.getChildAt(0), R.id.prizeType));

        // Each grid cell has its own sureButton; the first monthly cell opens that month's winner
        // list.
        click(greenMonths.getChildAt(0).findViewById(R.id.sureButton));
        MonthPrizeActivity month = open(periods, MonthPrizeActivity.class);
        assertEquals("超低排放月奖中奖名单", text(month, R.id.titleView));
        View first = rows(month, R.id.listView01, 2).getChildAt(0);
        assertEquals("京A***45", text(first, R.id.carNumber));
        assertEquals("¥500", text(first, R.id.money));
        assertEquals("一等奖", text(first, R.id.prize));
        // checkDetail shows the winner's measured value as given by the server, here 0.0123.
        assertEquals("0.0123", text(first, R.id.checkDetail));

        // The yearly list is started from the periods screen, like the monthly list.
        click(goodYears.getChildAt(0).findViewById(R.id.sureButton));
        YearPrizeActivity year2015 = open(periods, YearPrizeActivity.class);
        assertEquals("维修减排年奖中奖名单", text(year2015, R.id.titleView));
        View winner = rows(year2015, R.id.listView01, 1).getChildAt(0);
        assertEquals("¥300", text(winner, R.id.money));
        assertEquals("2.5", text(winner, R.id.checkDetail));
    }

    @Test
    public void withoutAPrizeTheLatestPrizeIsAToast()
    {
        // With no prizes on the server, the summary shows "0元" and the empty view.
        server.state().list("prizes").clear();
        SkyPrizeActivity sky = openSkyPrize();
        assertEquals("0元", text(sky, R.id.money));
        assertEquals(View.VISIBLE, sky.findViewById(R.id.emptyView).getVisibility());

        click(sky.findViewById(R.id.button02));
        waitForToast("您还没有中奖纪录");
        // Without a prize, button02 shows a toast and no activity is started.
        assertNull(shadowOf(sky).getNextStartedActivity());
    }
}
