/*
 * Exercises the station tab of MainActivity against the backend replacement. Each test builds the
 * tab through StationScreens.stationTab, which runs the LocationService by hand and waits for the
 * list, then reads rows, taps buttons, calls onRefresh or pulls the list down. The position can be
 * moved through the zalrovex.lat and zalrovex.lng system properties, which tearDown clears. After
 * each pull, StationScreens.locate must run the newly started service, because the new position is
 * only broadcast when that service runs.
 */
package com.zalrovex.activity.station;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.activity.station.StationScreens.stationList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.server.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The station tab lists the chosen city's stations, nearest first, and dials one. */
@RunWith(RobolectricTestRunner.class)
public class StationTabTest
{
    /**
     * Backend replacement; aRefreshWithoutStationsShowsOnlyTheEmptyView empties and refills its
     * stations list.
     */
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        StationScreens.locatedIn("北京市");
    }

    @After
    public void tearDown()
    {
        // System properties outlive a test in the same JVM; clearing both keeps later tests at the
        // default position.
        System.clearProperty("zalrovex.lat");
        System.clearProperty("zalrovex.lng");
    }

    /**
     * Collects the text of one view id from each laid-out child row, so rows the ListView has not
     * laid out are not included.
     */
    private static List<String> shown(ListView list, int id)
    {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsTheCitysStationsNearestFirstAndDialsOne()
    {
        MainActivity main = StationScreens.stationTab().get();
        ListView list = stationList(main);

        assertEquals(Arrays.asList("东城机动车检测站", "朝阳机动车检测站", "海淀机动车检测站"), shown(list, R.id.stationName));
        // Under a kilometre the distance shows in whole metres, otherwise in kilometres with two
        // decimals: 682m against 3.65km.
        assertEquals(Arrays.asList("682m", "3.65km", "11.17km"), shown(list, R.id.distance));

        click(list.getChildAt(0).findViewById(R.id.phoneButton));
        // The phone button starts an ACTION_CALL intent; Robolectric only records it, so
        // getNextStartedActivity returns it here.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65001001", call.getDataString());

        // 海淀 is closed: its button does nothing (no request, no screen)
        click(list.getChildAt(2).findViewById(R.id.appointmentButton));
        // getLatestDialog returns the last dialog created in this test and must not be null here;
        // its not showing means the closed station's tap left no dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pullingDownLocatesAgainAndSortsFromTheNewPosition()
    {
        MainActivity main = StationScreens.stationTab().get();
        ListView list = stationList(main);

        // the user has moved next to 海淀
        System.setProperty("zalrovex.lat", "39.9590");
        System.setProperty("zalrovex.lng", "116.2990");
        // Setting the properties moves nothing by itself; the pull starts the LocationService
        // again, and locate() runs it so the new position is broadcast.
        pullDown(main.getSupportFragmentManager().findFragmentByTag("station").getView().findViewById(R.id.bigLayout));
        StationScreens.locate();
        // Waits for the new first row as well as the count, since the old three rows stay until
        // the re-sorted answer arrives.
        waitFor(() -> list.getChildCount() == 3 && "海淀机动车检测站".equals(shown(list, R.id.stationName).get(0)));

        assertEquals(Arrays.asList("海淀机动车检测站", "东城机动车检测站", "朝阳机动车检测站"), shown(list, R.id.stationName));
        // The new position lies next to the 海淀 station, so its distance drops below a kilometre
        // and shows in metres.
        assertEquals("83m", shown(list, R.id.distance).get(0));
    }

    private static MainStationFragment stationFragment(MainActivity main)
    {
        return (MainStationFragment) main.getSupportFragmentManager().findFragmentByTag("station");
    }

    /** The receivers that wait for a location fix. */
    private static int locationReceivers()
    {
        // Counts registered receivers that match the locationAction broadcast.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("locationAction")).size();
    }

    @Test
    public void bookingOpensTheTappedStationThoughTheListIsReloadedMeanwhile()
    {
        MainActivity main = StationScreens.stationTab().get();
        click(stationList(main).getChildAt(0).findViewById(R.id.appointmentButton)); // 东城, while its answer is on the way
        stationFragment(main).onRefresh(); // as after a city chosen from the home page
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // JCZID must be the tapped station's, not one taken from the reloaded list.
        assertEquals("1001", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("JCZID"));
    }

    @Test
    public void refreshesInARowWaitWithOneReceiverThatGoesWithTheScreen()
    {
        ActivityController<MainActivity> main = StationScreens.stationTab();
        stationFragment(main.get()).onRefresh();
        stationFragment(main.get()).onRefresh();
        // Two refreshes before any position arrives still leave a single receiver, so the second
        // refresh did not register another.
        assertEquals(1, locationReceivers());

        main.pause().stop().destroy();
        // Destroying the activity must unregister that receiver, so a later broadcast reaches no
        // fragment without a view.
        assertEquals(0, locationReceivers());
        StationScreens.locate(); // a fix that comes after the screen has gone
    }

    @Test
    public void aRefreshWithoutStationsShowsOnlyTheEmptyView()
    {
        MainActivity main = StationScreens.stationTab().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        // Copied before clearing, because the server's own list is emptied and later refilled from
        // this copy.
        List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>(server.state().list("stations"));
        server.state().list("stations").clear();
        pullDown(stationFragment(main).getView().findViewById(R.id.bigLayout));
        View empty = stationFragment(main).getView().findViewById(R.id.emptyLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // getCount reads the adapter rather than laid-out children, so 0 means the adapter holds
        // no stations.
        assertEquals(0, stationList(main).getCount());

        // the stations are back: a pull over the empty view shows them again
        server.state().list("stations").addAll(stations);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the pull's indicator closes
        pullDown(stationFragment(main).getView().findViewById(R.id.bigLayout));
        // The list was hidden behind the empty view; it must be visible again and show all three
        // stations.
        waitFor(() -> stationList(main).getVisibility() == View.VISIBLE && stationList(main).getChildCount() == 3);
    }

    /** A finger drawn down the pull-to-refresh layout, far past its header. */
    private static void pullDown(View layout)
    {
        // Every event of the gesture shares t as both down time and event time.
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then moves in 50-pixel steps from 60 to 1160 (23 moves), and up at 1200,
        // so the drag runs far past any header height.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 50)
        {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
    }
}
