/*
 * Covers MainActivity: bottom items switch between fragments found by tag, the orders item
 * requires login, logging out in the settings drops the orders tab, a recreated activity still
 * works, the back key leads to leaving the app, the app offers the located city, and the badges
 * show counts. shown counts a tab as shown only if its fragment exists and is visible. setUp sets
 * the located city and the chosen city to the same value. mainOffersToSwitchToTheLocatedCity
 * changes the chosen city so that a switch is offered.
 */
package com.zalrovex.activity.main;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.utils.ExitApplication;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.myView.MainItemView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** MainActivity: the four bottom items, the login gate of my orders, leaving, the located city, the badges. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Static because the static add helper writes rows into this server's state.
     */
    private static BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        LocationInfo.getInstance().getLocationInfo().setCity("北京市");
        // With both cities equal, no city-switch dialog is expected.
        LocationInfo.getInstance().getLocationInfo().setChooseCity("北京市");
    }

    private static MainActivity start()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean shown(MainActivity main, String tag)
    {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A null fragment gives false, so a tab that was never created counts as not shown.
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void theBottomItemsShowTheirFragmentsAndMyOrdersAsksForLogin()
    {
        // Logging out and then calling initInstance makes the orders item ask for login instead of
        // showing its tab.
        LoginUserInfo.getInstance().exitLogin();
        LoginUserInfo.initInstance(RuntimeEnvironment.getApplication());
        MainActivity main = start();
        assertTrue(shown(main, "home"));
        click(main.findViewById(R.id.mainStationItem));
        waitFor(() -> shown(main, "station"));
        assertFalse(shown(main, "home"));
        click(main.findViewById(R.id.mainMyCenterItem));
        waitFor(() -> shown(main, "myCenter"));

        click(main.findViewById(R.id.mainSureCarItem));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.mnet.TO_LOGIN", login.getAction());
        // in a new task the result would come back at once, cancelled, before the user logs in
        assertEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The orders fragment must not exist before the member logs in.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("myOrder"));

        logIn("1", PHONE);
        // The result code passed is 0. The orders tab still appears because the member is now
        // logged in, which shows that the login state decides, not the result code.
        shadowOf(main).receiveResult(login, 0, null);
        waitFor(() -> shown(main, "myOrder"));
        // Opening the orders tab hides the personal center.
        assertFalse(shown(main, "myCenter"));
    }

    @Test
    public void loggingOutInTheSettingsDropsTheOrdersTabAndItsNextTapMakesANewOne()
    {
        logIn("1", PHONE);
        MainActivity main = start();
        click(main.findViewById(R.id.mainSureCarItem));
        waitFor(() -> shown(main, "myOrder"));
        // Kept so the test can later prove that a new orders fragment was made.
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("myOrder");
        click(main.findViewById(R.id.mainMyCenterItem));
        waitFor(() -> shown(main, "myCenter"));

        click(main.findViewById(R.id.settingLayout));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // The member is logged out before the settings screen returns its result with code 1.
        // After idling, the orders fragment must be gone.
        LoginUserInfo.getInstance().exitLogin();
        shadowOf(main).receiveResult(settings, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("myOrder"));

        logIn("1", PHONE);
        click(main.findViewById(R.id.mainSureCarItem));
        waitFor(() -> shown(main, "myOrder"));
        // After logging in again, the orders tab is a new fragment instance, not the one removed
        // on logout.
        assertNotSame(orders, main.getSupportFragmentManager().findFragmentByTag("myOrder"));
    }

    @Test
    public void aRecreatedMainShowsOneHomeAndItsTabsStillSwitch()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.mainStationItem));
        waitFor(() -> shown(controller.get(), "station"));

        // After recreation the frame must hold exactly one child, so a second home view does not
        // sit on top of the restored one. Tabs must still switch afterwards.
        controller.recreate();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.mainFrameLayout)).getChildCount());
        assertTrue(shown(main, "home"));
        click(main.findViewById(R.id.mainStationItem));
        waitFor(() -> shown(main, "station"));
        assertFalse(shown(main, "home"));
    }

    @Test
    public void theBackKeyAsksToLeaveAndLeavingFinishesTheRegisteredActivitiesAndEndsTheProcess() throws Exception
    {
        // 新进程：ExitApplication 从头登记
        Field instance = ExitApplication.class.getDeclaredField("instance");
        // The static instance field is private, so reflection has to open it before it can be
        // cleared.
        instance.setAccessible(true);
        instance.set(null, null);
        // LogoActivity is built first so it gets registered; its finishing later shows that
        // leaving also closes the other registered screen.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        MainActivity main = start();

        // The back key only opens the confirm dialog; the activity keeps running until the
        // positive button is tapped.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.POSITIVE_BUTTON));
        assertTrue(main.isFinishing());
        assertTrue(logo.isFinishing());
        // Robolectric's ShadowProcess records the kill of the test's own process ID.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void mainOffersToSwitchToTheLocatedCity()
    {
        LocationInfo.getInstance().getLocationInfo().setChooseCity("上海市");
        MainActivity main = start();
        // Picks the first MyAlertDialog among the dialogs shown; get() throws if MainActivity
        // offered no switch.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyAlertDialog).findFirst().get();
        // The dialog title names the located city, which differs from the chosen city set above.
        assertEquals("北京市", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());

        click(dialog.findViewById(R.id.POSITIVE_BUTTON));
        assertEquals("北京市", LocationInfo.getInstance().getLocationInfo().getChooseCity());
        // Accepting the switch stores the located city as the chosen one and shows it on
        // headLeftBtn.
        assertEquals("北京市", ((TextView) main.findViewById(R.id.headLeftBtn)).getText().toString());
    }

    private static void add(String key, String... fields)
    {
        // Every row belongs to member "1", and the fields come as name and value pairs. For
        // example, add("appointments", "STATUS", "0") stores {USERID=1, STATUS=0}. An odd number
        // of fields throws ArrayIndexOutOfBoundsException.
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("USERID", "1");
        for (int i = 0; i < fields.length; i += 2)
        {
            row.put(fields[i], fields[i + 1]);
        }
        server.state().list(key).add(row);
    }

    @Test
    public void theBadgesCountTheMembersAppointmentsAndClaimableRedBags()
    {
        // All three lists are emptied so that only the rows seeded below are counted.
        server.state().list("appointments").clear();
        server.state().list("redBags").clear();
        server.state().list("orders").clear();
        add("appointments", "STATUS", "0");
        add("appointments", "STATUS", "2");
        add("redBags", "ISGET", "0");
        add("redBags", "ISGET", "1");
        add("orders", "STATUS", "2");
        logIn("1", PHONE);
        MainActivity main = start();
        MainItemView myCenter = (MainItemView) main.findViewById(R.id.mainMyCenterItem);
        // Of the four appointment and red bag rows seeded, the personal center badge must reach 2.
        waitFor(() -> myCenter.getWarnNum() == 2);

        click(myCenter);
        waitFor(() -> shown(main, "myCenter"));
        TextView grade = (TextView) main.findViewById(R.id.memberGradeView);
        TextView appointments = (TextView) main.findViewById(R.id.myAppointmentWarnNum);
        // The grade text and the appointment badge both depend on server answers, so the test
        // waits for both. Of the two seeded appointments, the badge shows 1.
        waitFor(() -> "银卡会员".equals(grade.getText().toString()) && appointments.isShown());
        assertEquals("1", appointments.getText().toString());
        // The red bag badge must show once the personal center has loaded.
        assertTrue(main.findViewById(R.id.myWXMoneyWarnNum).isShown());
    }
}
