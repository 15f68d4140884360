/*
 * Opens every activity the app's manifest declares under Robolectric, with a user logged in and
 * the server replacement running. It fails once, at the end, listing each activity that threw
 * together with its deepest cause.
 */
package com.zalrovex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalrovex.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every Activity of the manifest opens (logged in, the server running): each layout has the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest
{
    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception
    {
        AppTestSupport.server();
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        // GET_ACTIVITIES fills the activities array from the manifest Robolectric loaded, so new
        // screens are covered without editing this test.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.zalrovex", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities)
        {
            try
            {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                Activity activity = Robolectric.buildActivity(type, new Intent()).setup().get();
                // This runs what the activity posted to the main looper during setup, so failures
                // in posted work are charged to this screen.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(activity.getWindow().getDecorView() != null);
                // LuckyActivity polls on its own thread until finish(); left open, it posts into later tests
                activity.finish();
            }
            catch (Throwable e)
            {
                Throwable cause = e;
                // The loop walks to the root cause, so the report names the innermost exception
                // rather than a wrapper.
                while (cause.getCause() != null)
                {
                    cause = cause.getCause();
                }
                failed.add(info.name + ": " + cause);
            }
        }
        assertTrue(activities.length + " screens, failed: " + String.join("\n", failed), failed.isEmpty());
    }
}
