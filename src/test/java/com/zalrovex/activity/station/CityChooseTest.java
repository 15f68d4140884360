/*
 * Tests the city chooser opened from the station tab. MainActivity is paused and stopped while the
 * chooser runs. Afterwards it is restarted and resumed, and StationScreens.locate() is called so
 * the tabs read the chosen city held in LocationInfo. The test checks the list layout, a side-bar
 * jump to a letter, a tap on a hot city and a search by pinyin. The city found by search has no
 * stations, so the station tab shows its empty layout while both tabs show the city name.
 */
package com.zalrovex.activity.station;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.activity.station.StationScreens.stationList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.other.cityChoose.CityChooseActivity;
import com.zalrovex.activity.other.cityChoose.CityChooseObject;
import com.zalrovex.activity.other.cityChoose.CitySearchQueryActivity;
import com.zalrovex.model.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The city chooser (hot cities, A-Z with the side bar, search); the chosen city drives the home and station tabs. */
@RunWith(RobolectricTestRunner.class)
public class CityChooseTest
{
    @Before
    public void setUp()
    {
        server();
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        StationScreens.locatedIn("北京市");
    }

    private static View stationTabView(MainActivity main, int id)
    {
        // The station tab's views are reached through its fragment, found by the tag "station".
        return main.getSupportFragmentManager().findFragmentByTag("station").getView().findViewById(id);
    }

    /** Opens the city chooser from the station tab's city button, the main screen going to the background. */
    private static CityChooseActivity openCityChooser(ActivityController<MainActivity> main)
    {
        click(stationTabView(main.get(), R.id.headLeftBtn));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Moves the main screen to the background as a real launch would, so the later restart and
        // resume reload the tabs.
        main.pause().stop();
        CityChooseActivity chooser = Robolectric.buildActivity(CityChooseActivity.class, intent).setup().get();
        // Waits for the adapter, because the city list is filled after a load.
        waitFor(() -> ((ListView) chooser.findViewById(R.id.listView)).getAdapter() != null);
        return chooser;
    }

    @Test
    public void aChosenCityIsShownAndQueriedByTheTabs()
    {
        ActivityController<MainActivity> main = StationScreens.stationTab();
        CityChooseActivity chooser = openCityChooser(main);

        ListView cities = (ListView) chooser.findViewById(R.id.listView);
        assertEquals(12, cities.getAdapter().getCount()); // 热门城市 + grid, then B C G S T, one city each
        // Rows are the hot header and its grid, then each letter's header and city, so row 5 is
        // C's only city.
        assertEquals("成都市", ((CityChooseObject) cities.getAdapter().getItem(5)).getCityName());
        // Before the side-bar touch, T's rows are not yet on screen.
        assertTrue(cities.getLastVisiblePosition() < 10);
        View sideBar = chooser.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis(); // HOT B C G S T: the last sixth is T
        // A press at x=5, two pixels above the side bar's bottom edge, lands in the last of its
        // six letters.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() - 2, 0));
        // The letter touched is shown in the overlay view named dialog.
        assertEquals("T", ((TextView) chooser.findViewById(R.id.dialog)).getText().toString());
        waitFor(() -> cities.getFirstVisiblePosition() > 0 && cities.getLastVisiblePosition() >= 10); // T's header scrolled in

        // a hot city
        cities.setSelection(0);
        waitFor(() -> cities.getFirstVisiblePosition() == 0);
        GridView hot = (GridView) cities.getChildAt(1).findViewById(R.id.gridView);
        waitFor(() -> hot.getChildCount() == 3);
        // Grid item 1 is 上海市. Picking a hot city finishes the chooser at once, without a result
        // code.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertTrue(chooser.isFinishing());
        assertEquals("上海市", LocationInfo.getInstance().getLocationInfo().getChooseCity());

        main.restart().resume();
        StationScreens.locate();
        // After locate, the tab lists 上海's single station.
        waitFor(() -> stationList(main.get()).getChildCount() == 1);
        assertEquals("上海市", ((Button) stationTabView(main.get(), R.id.headLeftBtn)).getText().toString());
        assertEquals("浦东机动车检测站", ((TextView) stationList(main.get()).getChildAt(0).findViewById(R.id.stationName)).getText().toString());

        // search by the first letters of the name, a city without stations
        chooser = openCityChooser(main);
        click(chooser.findViewById(R.id.searchLayout));
        Intent searchIntent = shadowOf(chooser).getNextStartedActivity();
        CitySearchQueryActivity search = Robolectric.buildActivity(CitySearchQueryActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.searchEditView).findViewById(R.id.editValueView)).setText("tian");
        click(search.findViewById(R.id.searchRightBtn));
        ListView found = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("天津市", ((TextView) found.getChildAt(0).findViewById(R.id.textItem)).getText().toString());
        StationScreens.tapRow(found, 0);
        // Search answers with result code 1, which makes the chooser finish as well.
        assertEquals(1, shadowOf(search).getResultCode());
        shadowOf(chooser).receiveResult(searchIntent, 1, null);
        assertTrue(chooser.isFinishing());

        main.restart().resume();
        StationScreens.locate();
        // 天津 has no stations, so the station tab shows its empty layout instead of rows.
        waitFor(() -> stationTabView(main.get(), R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("天津市", ((Button) stationTabView(main.get(), R.id.headLeftBtn)).getText().toString());
        // The home tab shows the chosen city too, because both tabs read it from LocationInfo.
        click(main.get().findViewById(R.id.mainHomeItem));
        View home = main.get().getSupportFragmentManager().findFragmentByTag("home").getView();
        assertEquals("天津市", ((Button) home.findViewById(R.id.headLeftBtn)).getText().toString());
    }
}
