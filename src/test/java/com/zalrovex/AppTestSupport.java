package com.zalrovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.utils.FastDoubleClickUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the app's tests: the server replacement, waiting for web answers, logging in. */
public final class AppTestSupport
{
    public static final String PHONE = "13800138000";

    private AppTestSupport()
    {
    }

    /**
     * Starts (once) the server replacement, back on its seed data, and points WebServiceUtil at it. Also forgets
     * FastDoubleClickUtil's last tap: Robolectric restarts the clock for each test, but that static time stays.
     */
    public static BackendServer server()
    {
        forgetLastTap();
        return BackendServer.shared().reset().pointApp();
    }

    /** Idles the main looper until the condition holds (WebServiceUtil answers on its own threads). */
    public static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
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
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Waits until the custom toast of ToolUtil.ToastMessage shows the text. */
    public static void waitForToast(final String text)
    {
        waitFor(() -> text.equals(toastText()));
    }

    public static String toastText()
    {
        if (ShadowToast.getLatestToast() == null)
        {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView message = view == null ? null : (TextView) view.findViewById(R.id.messageView);
        return message == null ? ShadowToast.getTextOfLatestToast() : message.getText().toString();
    }

    /** Logs the seeded member in the way LoginActivity keeps a login: the server's user JSON in the settings. */
    public static void logIn(String userId, String phone)
    {
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), LoginUserInfo.LOGIN_USER_INFO_SETTING,
                "{\"USERID\":\"" + userId + "\",\"PHONE\":\"" + phone + "\"}");
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "LoginCODE", phone);
        LoginUserInfo.initInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the services the app asked to start (Robolectric only records startService), as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException
    {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private static void forgetLastTap()
    {
        try
        {
            Field last = FastDoubleClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
