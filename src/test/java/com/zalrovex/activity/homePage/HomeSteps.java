package com.zalrovex.activity.homePage;

import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.homePage.checkItem.CheckComboMangeActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.widget.dialog.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the home page tests: the home tab of MainActivity and the screens it starts. */
final class HomeSteps
{
    private HomeSteps()
    {
    }

    /** The screens a test opened; closeAll pauses them (CheckComboMangeActivity stops its countdown timers there). */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    static <T extends Activity> T build(Class<T> type, Intent intent)
    {
        // setup runs the screen through create, start and resume; the controller is kept so that
        // closeAll can pause it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void closeAll()
    {
        for (ActivityController<?> controller : opened)
        {
            // Screens are paused in the order they were opened.
            controller.pause();
        }
        // Clearing the list keeps the next test from pausing screens that belong to this one.
        opened.clear();
    }

    /** MainActivity, logged in as the seeded member; its home tab shows. */
    static MainActivity main()
    {
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        return build(MainActivity.class, new Intent());
    }

    /** The view of MainActivity's home tab. */
    static View home(MainActivity main)
    {
        // This fails with a NullPointerException if no fragment carries the tag "home".
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** The next screen the activity started: checks its class and returns its Intent. */
    static Intent started(Activity from, Class<? extends Activity> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the Intent, so a second call returns the screen started
        // after it, or null.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the next screen the activity started, as the app would open it. */
    static <T extends Activity> T open(Activity from, Class<T> type)
    {
        return build(type, started(from, type));
    }

    /** Waits until every request under way has answered (WebServiceUtil shows a MyDialog while one runs). */
    static void waitForAnswers()
    {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                if (dialog instanceof MyDialog && dialog.isShowing())
                {
                    return false;
                }
            }
            return true;
        });
    }


    /**
     * Opens the combos from the home icon MODELNAME 0. The icons come from getFourModelPicture; until the server
     * answers it, the same plain Intent the icon starts is used.
     */
    static CheckComboMangeActivity openCombos(MainActivity main)
    {
        GridView icons = (GridView) home(main).findViewById(R.id.homeGridView);
        // The icons are filled from a server answer, so the search waits for every request before
        // reading the adapter.
        waitForAnswers();
        // With no adapter, or no icon of MODELNAME 0, the loop finds nothing and the plain Intent
        // below is used.
        for (int i = 0; icons.getAdapter() != null && i < icons.getAdapter().getCount(); i++)
        {
            // String.valueOf lets a MODELNAME sent as either a number or a string match "0".
            if ("0".equals(String.valueOf(((Map<?, ?>) icons.getAdapter().getItem(i)).get("MODELNAME"))))
            {
                AppTestSupport.tapItem(icons, i);
                return open(main, CheckComboMangeActivity.class);
            }
        }
        return build(CheckComboMangeActivity.class, new Intent(main, CheckComboMangeActivity.class));
    }
}
