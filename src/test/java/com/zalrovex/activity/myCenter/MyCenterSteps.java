package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.main.LoginActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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
        // Let the tab switch's posted work run, so callers see the "my" tab already shown.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the view and builds the activity of type that the tap started from the activity from */
    static <T extends Activity> T open(Activity from, View view, Class<T> type)
    {
        click(view);
        // The tap may post the start request; without idling, getNextStartedActivity can return
        // null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the tap started a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the new screen gets the extras the tap put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that child finished with back to the activity that started it */
    static void returnResult(Activity child, Activity parent)
    {
        // The parent is given the child's own starting intent, so the child must be one built from
        // the intent the parent started, as open builds it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs phone in on the login screen, with the code the server sent */
    static void logInOnTheScreen(LoginActivity login, BackendServer server, String phone)
    {
        ((EditText) login.findViewById(R.id.phoneNumView)).setText(phone);
        click(login.findViewById(R.id.forgetPassWordBtn));
        // The code arrives asynchronously from the server after the tap; it is typed as the
        // password.
        waitFor(() -> server.codeFor(phone) != null);
        ((EditText) login.findViewById(R.id.passwordView)).setText(server.codeFor(phone));
        click(login.findViewById(R.id.loginBtn));
        // The login screen finishes itself once the login succeeds.
        waitFor(() -> login.isFinishing());
    }

    /** The list of the page of a MyFragmentActivity (services, year cards, red bags) */
    @SuppressWarnings("unchecked")
    static ListView page(Activity activity, int page)
    {
        // Read by field name, so renaming pageFragments in the activity breaks this; page is a
        // 0-based index.
        Fragment fragment = ((List<Fragment>) ReflectionHelpers.getField(activity, "pageFragments")).get(page);
        // The fragment must already have its view, or getView() is null.
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    /** Selects the tab and waits until its page shows rows rows */
    static ListView tab(Activity activity, int tab, int rows)
    {
        // Tab views are named chooseItem0, chooseItem1 and so on; an unknown name resolves to id
        // 0, no view is found and the click fails.
        click(activity.findViewById(activity.getResources().getIdentifier("chooseItem" + tab, "id", "com.zalrovex")));
        // Waits for this exact count, so a page that loads a different number of rows keeps
        // waitFor waiting.
        waitFor(() -> page(activity, tab).getAdapter() != null && page(activity, tab).getAdapter().getCount() == rows);
        return page(activity, tab);
    }

    /** The badges of the tabs ("" where hidden) */
    static List<String> badges(Activity activity, int tabs)
    {
        List<String> badges = new ArrayList<String>();
        for (int i = 0; i < tabs; i++)
        {
            View item = activity.findViewById(activity.getResources().getIdentifier("chooseItem" + i, "id", "com.zalrovex"));
            TextView warn = (TextView) item.findViewById(R.id.chooseWarnView);
            // A hidden badge counts as "", so the lists compare tab by tab, e.g. ["2", "", "1",
            // "1"].
            badges.add(warn.getVisibility() == View.VISIBLE ? warn.getText().toString() : "");
        }
        return badges;
    }

    /** The host's SIM: the default SmsManager works for subscription 1 (Robolectric has no SMS service to ask) */
    static void simCard()
    {
        // Set by reflection on the shared default instance, so every later SmsManager.getDefault()
        // in the test sends on subscription 1.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    /** Waits for the MyAlertDialog (or JDICDialog) that shows */
    static MyAlertDialog dialog()
    {
        waitFor(() -> showingDialog() != null);
        return showingDialog();
    }

    private static MyAlertDialog showingDialog()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // getShownDialogs keeps dismissed dialogs too; only one still showing counts, and the
            // first such is returned.
            if (dialog instanceof MyAlertDialog && dialog.isShowing())
            {
                return (MyAlertDialog) dialog;
            }
        }
        return null;
    }

    /** The row view at position of the list, laid out */
    static View row(ListView list, int position)
    {
        // A ListView has no child rows until it is measured and laid out: 1080 px wide, at most
        // 4000 px tall; rows below that are not created and the next line yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // Children count from the first visible position, e.g. position 3 with position 2 first
        // visible is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
