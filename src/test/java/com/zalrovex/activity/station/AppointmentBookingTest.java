/*
 * Robolectric tests of booking an appointment from the station tab, with the located city set to
 * 北京市. Tapping the first station's button starts CheckCarAppointmentActivity for a result; the
 * test builds that activity and feeds its result back to MainActivity by hand. The booking screen
 * checks service, date and time in that order and toasts the first one missing before it books.
 * Result code 11 after booking updates the appointment badge, and 10 from the buy button switches
 * MainActivity to the home tab. One test checks the date choices of the station package's own
 * CheckCarAppointmentActivity once a time is chosen.
 */
package com.zalrovex.activity.station;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.toastText;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static com.zalrovex.activity.station.StationScreens.stationList;
import static com.zalrovex.activity.station.StationScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceChooseActivity;
import com.zalrovex.activity.station.appointment.CheckCarAppointmentActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.dialog.StationAppintmentTimeChooseDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Booking an appointment at an open station from the station tab. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentBookingTest
{
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        // The located city decides which stations the tab lists; 东城 comes first among them.
        StationScreens.locatedIn("北京市");
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    /** The station tab's first row (东城, open) booked: the booking screen that its button opens. */
    private static IntentForResult tapBook(MainActivity main)
    {
        click(stationList(main).getChildAt(0).findViewById(R.id.appointmentButton));
        // The start may follow asynchronous work. peek waits without consuming the intent, and get
        // then consumes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static <T extends Dialog> T shown(Class<T> type)
    {
        // Searches from the newest dialog backwards and skips dismissed ones, so the latest
        // visible dialog of the type wins.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--)
        {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (type.isInstance(dialog) && dialog.isShowing())
            {
                return type.cast(dialog);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for the time-slot dialog's list, as the server filled it. */
    private static ListView timeSlots()
    {
        ListView slots = (ListView) shown(StationAppintmentTimeChooseDialog.class).findViewById(R.id.listView);
        // Waits for laid-out children rather than adapter rows, so getChildAt and row taps find
        // real views.
        waitFor(() -> slots.getChildCount() > 0);
        return slots;
    }

    @Test
    public void booksAServiceAtADateAndTimeThenTheBadgeFollows()
    {
        MainActivity main = StationScreens.stationTab().get();
        click(main.findViewById(R.id.mainMyCenterItem)); // the my-center tab holds the appointment badge
        click(main.findViewById(R.id.mainStationItem));
        IntentForResult booking = tapBook(main);
        // JCZID 1001 is the 东城 station, the same id the rules test books against.
        assertEquals("1001", booking.intent.getStringExtra("JCZID"));
        CheckCarAppointmentActivity screen = Robolectric.buildActivity(CheckCarAppointmentActivity.class, booking.intent).setup().get();
        waitFor(() -> text(screen.findViewById(R.id.stationName)).equals("东城机动车检测站"));
        // The booking form is visible because the member has services; the last test clears them
        // and expects it to be GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView01).getVisibility());
        assertEquals(0, AppTestSupport.timesShown(screen, "车牌")); // no car here: a service is booked

        // Pressed with nothing chosen, so the first check, the service check, produces the toast.
        click(screen.findViewById(R.id.sureButton));
        assertEquals("请选择要预约的服务", toastText());
        click(screen.findViewById(R.id.serviceCode));
        IntentForResult choose = shadowOf(screen).getNextStartedActivityForResult();
        MyServiceChooseActivity chooser = Robolectric.buildActivity(MyServiceChooseActivity.class, choose.intent).setup().get();
        ListView services = (ListView) chooser.findViewById(R.id.listView);
        waitFor(() -> services.getCount() == 4); // two combos and two year cards
        // Row 2 is a year card, as the service code shown afterwards confirms.
        tapRow(services, 2);
        click(chooser.findViewById(R.id.headRightBtn));
        // Robolectric does not deliver activity results itself, so the chooser's code and intent
        // are handed back by hand.
        shadowOf(screen).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The card id is shown with its middle masked; the full YC20260100000001 is what is stored
        // at booking.
        assertEquals("YC202601***0001", text(screen.findViewById(R.id.serviceCode)));

        click(screen.findViewById(R.id.sureButton));
        assertEquals("请选择要预约的日期", toastText());
        click(screen.findViewById(R.id.appointmentDate));
        ListView dates = (ListView) ((ViewGroup) shown(MyAlertDialog.class).findViewById(R.id.content)).getChildAt(0);
        assertEquals(4, dates.getCount()); // today and the station's APPDATE (3) days after
        tapRow(dates, 1);
        // Computes tomorrow with the same pattern the screen uses, so it matches row 1 of the date
        // list.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(tomorrow, text(screen.findViewById(R.id.appointmentDate)));
        ListView slots = timeSlots(); // opened at once; the station works slots 0_1_2_4_5_6
        assertEquals(6, slots.getChildCount());
        // Slot 3 is missing from 0_1_2_4_5_6, so list row 3 is slot 4 and shows APP_TIMES[4].
        assertEquals(MyConstants.APP_TIMES[4], text(slots.getChildAt(3).findViewById(R.id.mainItemText)));
        // Closing the dialog leaves the time unset, so the next press hits the time check.
        shown(StationAppintmentTimeChooseDialog.class).dismiss();

        click(screen.findViewById(R.id.sureButton));
        assertEquals("请选择要预约的时间段", toastText());
        click(screen.findViewById(R.id.appointmentTime));
        tapRow(timeSlots(), 3);
        // Row 3 maps to slot 4, so this confirms APP_TIMES[4] is "13:00-14:00".
        assertEquals("13:00-14:00", text(screen.findViewById(R.id.appointmentTime)));
        click(screen.findViewById(R.id.sureButton));
        waitForToast("预约成功");
        assertTrue(screen.isFinishing());
        // Result code 11 marks a completed booking; MainActivity receives it below and refreshes
        // the badge.
        assertEquals(11, shadowOf(screen).getResultCode());

        Map<String, Object> booked = State.find(server.state().list("appointments"), "APPDATE", tomorrow);
        assertEquals("1", booked.get("USERID"));
        assertEquals("0", booked.get("STATUS"));
        assertEquals("1001", booked.get("JCZID"));
        // DATESET stores the slot number 4, not the row index 3 that was tapped.
        assertEquals("4", booked.get("DATESET"));
        assertEquals("YC20260100000001", booked.get("CHECKORDERID"));
        // String.valueOf lets the assertion hold whether the backend stores CHECKCOUNT as a number
        // or as text.
        assertEquals("2", String.valueOf(State.find(server.state().list("yearCards"), "YEARCARDID", "YC20260100000001").get("CHECKCOUNT")));

        shadowOf(main).receiveResult(booking.intent, 11, null);
        StationScreens.waitForAppointmentBadge(main);
    }

    @Test
    public void theCarBookingScreenKeepsTheStationsDaysOnceATimeIsChosen()
    {
        // Fully qualified because the appointment package's activity with the same simple name is
        // imported.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zalrovex.activity.station.CheckCarAppointmentActivity.class).putExtra("JCZID", "1001");
        com.zalrovex.activity.station.CheckCarAppointmentActivity screen = Robolectric.buildActivity(com.zalrovex.activity.station.CheckCarAppointmentActivity.class, intent).setup().get();
        waitFor(() -> text(screen.findViewById(R.id.stationName)).equals("东城机动车检测站"));
        click(screen.findViewById(R.id.appointmentDate));
        // Row 0 is today, since the first date list covers today plus three days.
        tapRow((ListView) ((ViewGroup) shown(MyAlertDialog.class).findViewById(R.id.content)).getChildAt(0), 0);
        click(screen.findViewById(R.id.appointmentTime));
        tapRow(timeSlots(), 3);
        assertEquals(MyConstants.APP_TIMES[4], text(screen.findViewById(R.id.appointmentTime)));

        click(screen.findViewById(R.id.appointmentDate));
        ListView dates = (ListView) ((ViewGroup) shown(MyAlertDialog.class).findViewById(R.id.content)).getChildAt(0);
        // With a time already chosen, the list drops today and offers three days from tomorrow.
        assertEquals(3, dates.getCount()); // the station's APPDATE (3) days from tomorrow
    }

    @Test
    public void withoutAServiceTheBuyButtonLeadsToTheHomeTab()
    {
        // With both lists empty the member has nothing to book, so the screen shows the buy route
        // instead of the form.
        server.state().list("services").clear();
        server.state().list("yearCards").clear();
        MainActivity main = StationScreens.stationTab().get();
        IntentForResult booking = tapBook(main);
        CheckCarAppointmentActivity screen = Robolectric.buildActivity(CheckCarAppointmentActivity.class, booking.intent).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.scrollView01).getVisibility());

        click(screen.findViewById(R.id.buyButton));
        // Result code 10 makes MainActivity hide the station tab and show the home tab.
        assertEquals(10, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(booking.intent, 10, null);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("station").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }
}
