/*
 * Checks LuckyActivity against the test server. setUp logs in member "1" and keeps that member's
 * server record, where a test sets LOTTERYCOUNT and later reads back how many draws remain. The
 * first test steps the main looper one task at a time so that it can tap during the spin. The
 * second test reads the private luckyThread field by reflection and checks that the thread ends
 * once the activity is destroyed.
 */
package com.zalrovex.activity.homePage;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.lucky.LuckyActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The lucky wheel: a draw spins the wheel, a prize shows its coupon, and the newest winner is polled while the screen lives. */
@RunWith(RobolectricTestRunner.class)
public class LuckyActivityTest
{
    private BackendServer server;

    /**
     * The server's record of member "1". The screen shows the LOTTERYCOUNT set here, and the count
     * left after a draw is read back from this same map.
     */
    private Map<String, Object> member;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
        member = server.state().member("1");
    }

    /** The screen once it shows the member's draws left. */
    private static LuckyActivity open(String drawsLeft)
    {
        LuckyActivity lucky = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        // Waits until luckyNum shows the given count, which means the server's answer has reached
        // the screen.
        waitFor(() -> drawsLeft.equals(((TextView) lucky.findViewById(R.id.luckyNum)).getText().toString()));
        return lucky;
    }

    @Test
    public void aDrawWithoutAPrizeStopsTheWheelAndATapWhileItSpinsDrawsNothing() throws InterruptedException
    {
        member.put("LOTTERYCOUNT", 2);
        // A single prize entry whose LEVEL is 0, which the test name treats as a draw without a
        // prize.
        server.state().list("lotteryPrizes").add(new HashMap<String, Object>(Collections.singletonMap("LEVEL", 0)));
        LuckyActivity lucky = open("2");

        click(lucky.findViewById(R.id.startButton));
        // the second tap comes while the wheel turns: run one task at a time until it is given its turn
        // (idling would run the whole turn at once)
        View wheel = lucky.findViewById(R.id.zhuangpan);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A 30-second wall-clock limit so the loop ends even if the animation never starts. While
        // the looper is idle the loop sleeps 20 ms to let the request thread post its answer;
        // otherwise it runs the next queued task.
        long end = System.currentTimeMillis() + 30000;
        while (wheel.getAnimation() == null && System.currentTimeMillis() < end)
        {
            if (main.isIdle())
            {
                Thread.sleep(20);
            }
            else
            {
                main.runOneTask();
            }
        }
        // Tapping during the spin must show the toast and must not take a draw: the count was 2,
        // one draw left 1, and it stays 1.
        click(lucky.findViewById(R.id.startButton));
        waitForToast("您没有抽奖机会");
        assertEquals(1, member.get("LOTTERYCOUNT"));

        // Ten seconds of looper time let the turn finish. Once it has ended, no MyAlertDialog may
        // be the latest dialog for a LEVEL 0 draw.
        main.idleFor(Duration.ofSeconds(10));
        assertTrue(wheel.getAnimation().hasEnded());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        lucky.finish();
    }

    @Test
    public void theNewestWinnerStopsBeingPolledWhenTheScreenIsDestroyedWithoutFinishing() throws InterruptedException
    {
        ActivityController<LuckyActivity> controller = Robolectric.buildActivity(LuckyActivity.class).setup();
        // Runs the tasks queued during setup before the private thread field is read.
        shadowOf(Looper.getMainLooper()).idle();
        Thread poller = ReflectionHelpers.getField(controller.get(), "luckyThread");

        // Destroys the activity without calling finish, which is the case the test name describes.
        // join waits up to five seconds before the test asserts that the polling thread has
        // stopped.
        controller.pause().stop().destroy();
        poller.join(5000);
        assertFalse(poller.isAlive());
    }
}
