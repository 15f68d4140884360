package com.zalrovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.host.MediaProvider;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.utils.FastDoubleClickUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the app's tests: the server replacement, waiting for web answers, logging in. */
public final class AppTestSupport
{
    public static final String PHONE = "13800138000";

    private AppTestSupport()
    {
    }

    /**
     * Starts (once) the server replacement, back on its seed data, and points WebServiceUtil at it. Also sets up
     * the stand-in for the system's media provider, and forgets FastDoubleClickUtil's last tap: Robolectric
     * restarts the clock for each test, but that static time stays.
     */
    public static BackendServer server()
    {
        // Registered on every call, for the current test's application.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // FastDoubleClickUtil keeps the last tap's time across tests, while the clock starts again in each
        ReflectionHelpers.setStaticField(FastDoubleClickUtil.class, "lastClickTime", 0L);
        // reset comes before pointApp, so each test starts from the seed data.
        return BackendServer.shared().reset().pointApp();
    }

    /** Idles the main looper until the condition holds (WebServiceUtil answers on its own threads). */
    public static void waitFor(BooleanSupplier condition)
    {
        // Gives up after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            // Idling runs the posted main-thread work that delivers answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            try
            {
                // The short sleep lets the background threads progress.
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a view as a user does: FastDoubleClickUtil ignores taps less than 500 ms apart on the clock. */
    public static void click(View view)
    {
        // One second is more than the 500 ms FastDoubleClickUtil requires between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Waits until a custom toast of ToolUtil.ToastMessage with the text has been shown in this test (a late answer's toast may cover it). */
    public static void waitForToast(final String text)
    {
        waitFor(() -> {
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            {
                // Custom toasts carry messageView. Plain toasts have no view or no such id and are
                // skipped.
                TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.messageView);
                if (message != null && text.equals(message.getText().toString()))
                {
                    return true;
                }
            }
            return false;
        });
    }

    public static String toastText()
    {
        if (ShadowToast.getLatestToast() == null)
        {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView message = view == null ? null : (TextView) view.findViewById(R.id.messageView);
        // Falls back to the text of a plain toast.
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    /** Logs the seeded member in the way LoginActivity keeps a login: the server's user JSON in the settings. */
    public static void logIn(String userId, String phone)
    {
        // The settings are written before initInstance, which reads them.
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), LoginUserInfo.LOGIN_USER_INFO_SETTING,
                "{\"USERID\":\"" + userId + "\",\"PHONE\":\"" + phone + "\"}");
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "LoginCODE", phone);
        LoginUserInfo.initInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps a row of a list as a user does (the clock moves on as in click), through the list's item listener. */
    public static void tapItem(AdapterView<?> list, int position)
    {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // getView with a null convertView builds a new row that is not attached, and the listener
        // receives that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** How many views the activity shows (visible, in visible parents) whose text holds text. */
    public static int timesShown(Activity activity, String text)
    {
        ArrayList<View> views = new ArrayList<View>();
        // Matches views whose text contains the given text, not only exact matches.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.size();
    }

    /** Builds and sets up the activity that {@code from} started last, with the Intent it was started with. */
    public static <T extends Activity> T next(Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the last started activity is of another class.
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens MainActivity, shows the my-center tab and taps the entry with the id there; returns MainActivity. */
    public static MainActivity tapInMyCenter(int entryId)
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.mainMyCenterItem));
        // Idling lets the tab's fragment transaction run before looking up "myCenter".
        shadowOf(Looper.getMainLooper()).idle();
        click(main.getSupportFragmentManager().findFragmentByTag("myCenter").getView().findViewById(entryId));
        return main;
    }

    /** Runs the services the app asked to start (Robolectric only records startService), as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException
    {
        Intent intent;
        // Loops until the queue is empty, so services started by these services also run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand is called with flags 0 and startId 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
