package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.activity.main.LoginActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.server.BackendServer;

import org.robolectric.Robolectric;

/** Steps the my-center tests share: the "my" tab of MainActivity, opening the screen a tap starts, results back. */
final class MyCenterSteps
{
    private MyCenterSteps()
    {
    }

    /** MainActivity switched to its "my" tab */
    static MainActivity myCenter()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.mainMyCenterItem));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the view and builds the activity of type that the tap started from the activity from */
    static <T extends Activity> T open(Activity from, View view, Class<T> type)
    {
        click(view);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that child finished with back to the activity that started it */
    static void returnResult(Activity child, Activity parent)
    {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs phone in on the login screen, with the code the server sent */
    static void logInOnTheScreen(LoginActivity login, BackendServer server, String phone)
    {
        ((EditText) login.findViewById(R.id.phoneNumView)).setText(phone);
        click(login.findViewById(R.id.forgetPassWordBtn));
        waitFor(() -> server.codeFor(phone) != null);
        ((EditText) login.findViewById(R.id.passwordView)).setText(server.codeFor(phone));
        click(login.findViewById(R.id.loginBtn));
        waitFor(() -> login.isFinishing());
    }

    /** The row view at position of the list, laid out */
    static View row(ListView list, int position)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
