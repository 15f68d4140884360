/*
 * Drives the member's appointment list end to end against the backend replacement. The test opens
 * the my-center tab and checks the appointment badge against the server's own count. It then
 * follows the started activity into MyCheckAppointmentQueryActivity, reads the single listed row,
 * cancels it through the confirmation dialog and hands a result back to MainActivity so the badge
 * is checked once more. setUp logs in and sets the located city first, so each activity is built
 * with that state already in place.
 */
package com.zalrovex.activity.station;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myAppointment.MyCheckAppointmentQueryActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;
import com.zalrovex.widget.dialog.MyAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** My appointments, listed from the my-center tab, and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class MyAppointmentsTest
{
    /**
     * Handle on the backend replacement; after cancelling, the test reads the services list from
     * its state to see the returned use.
     */
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        StationScreens.locatedIn("北京市");
    }

    /**
     * Reads a row's view by id as a plain string; it throws ClassCastException if that id names a
     * view that is not a TextView.
     */
    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyAppointmentsAndCancelsOneAfterAsking()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.mainMyCenterItem));
        // Polled rather than asserted, so the badge wait and the tap below only run once a
        // fragment tagged myCenter exists.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myCenter") != null);
        StationScreens.waitForAppointmentBadge(main);
        click(main.getSupportFragmentManager().findFragmentByTag("myCenter").getView().findViewById(R.id.myCheckAppointmentLayout));
        // Robolectric only records the started activity, so the recorded intent is replayed into a
        // built MyCheckAppointmentQueryActivity, and it is kept for receiveResult at the end.
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        MyCheckAppointmentQueryActivity screen = Robolectric.buildActivity(MyCheckAppointmentQueryActivity.class, open.intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1); // the booked one; the checked one is not listed
        View row = list.getChildAt(0);
        assertEquals("SV202601***0001", text(row, R.id.serviceCode));
        assertEquals("朝阳机动车检测站", text(row, R.id.stationName));
        assertEquals("2027-01-08  10:00-11:00", text(row, R.id.appointmentDate));

        click(row.findViewById(R.id.cancelButton));
        MyAlertDialog ask = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消此项车检预约吗？", ((TextView) ask.findViewById(R.id.messageView)).getText().toString());
        // Confirming sends the cancel; the toast and the empty layout are waited for rather than
        // asserted because the answer comes back later.
        click(ask.findViewById(R.id.POSITIVE_BUTTON));
        waitForToast("取消预约成功");
        waitFor(() -> screen.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals("没有体检预约", ((TextView) screen.findViewById(R.id.emptyView)).getText().toString());
        // the booked use of the service is given back
        assertEquals("3", String.valueOf(State.find(server.state().list("services"), "ID", "SV20260100000001").get("YEARCARDNUM")));

        // Handing RESULT_CANCELED back with the same intent delivers onActivityResult to
        // MainActivity; the badge must then match the server's count after the cancel, hidden if
        // that count is 0.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        StationScreens.waitForAppointmentBadge(main);
    }
}
