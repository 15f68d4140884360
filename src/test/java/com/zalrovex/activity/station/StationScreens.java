package com.zalrovex.activity.station;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.constants.Services;
import com.zalrovex.service.LocationService;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Steps shared by the station-area tests: the main screen on its station tab, the located position. */
final class StationScreens
{
    private StationScreens()
    {
    }

    /** The located and chosen city as the splash leaves them (the located fix itself comes from the Baidu stand-in). */
    static void locatedIn(String city)
    {
        LocationInfo.getInstance().getLocationInfo().setCity(city);
        LocationInfo.getInstance().getLocationInfo().setChooseCity(city);
    }

    /** MainActivity, switched to its station tab, with the station list loaded. */
    static ActivityController<MainActivity> stationTab()
    {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get().findViewById(R.id.mainStationItem));
        locate();
        // Either rows or the empty view ends the wait, so cities without stations load too.
        waitFor(() -> rowCount(main.get()) > 0 || main.get().findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The host's part: runs the LocationService that the station tab started, which broadcasts the fix. */
    static void locate()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The tab starts the service asynchronously. getNextStartedService consumes it, so each
        // fix needs a fresh start by the app.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
    }

    static ListView stationList(MainActivity main)
    {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("station").getView().findViewById(R.id.listView);
    }

    static int rowCount(MainActivity main)
    {
        // Gives 0 before the fragment exists, so it can be polled from the first moment.
        return main.getSupportFragmentManager().findFragmentByTag("station") == null ? 0 : stationList(main).getChildCount();
    }

    /** The server's answer to a MemberService method for the logged-in member, through the app's own client. */
    static String call(String method, Map<String, String> params)
    {
        // A one-slot array, because the lambda cannot assign a local. A null answer is never taken
        // as arrived.
        final String[] answer = new String[1];
        WebServiceUtil.call(RuntimeEnvironment.getApplication(), Services.MEMBER_SERVICE, method, params, true, false, false,
                result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Waits until the my-center tab's appointment badge shows what the server counts (MemberService
     * queryOrderNumber, asked through the app's own client): hidden at 0, else the number.
     */
    static void waitForAppointmentBadge(MainActivity main)
    {
        // The count is asked of the same server the screen asks, then compared as text with the
        // badge.
        int count = ToolUtil.changeInteger(StringUtil.getContent(call("queryOrderNumber", new HashMap<String, String>())));
        TextView badge = (TextView) main.getSupportFragmentManager().findFragmentByTag("myCenter").getView().findViewById(R.id.myAppointmentWarnNum);
        waitFor(() -> count > 0 ? badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("" + count)
                : badge.getVisibility() == View.GONE);
    }

    /** Taps row i of a list (a second after the last tap, as FastDoubleClickUtil wants). */
    static void tapRow(ListView list, int i)
    {
        // Without the extra second, a tap soon after the previous one is dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }
}
