/*
 * Drives MainActivity's home tab under Robolectric against the BackendServer that
 * AppTestSupport.server() returns. Each test logs in and builds MainActivity through
 * HomeSteps.main, then finds views inside the fragment tagged "home". Server answers arrive
 * asynchronously, so checks poll with waitFor instead of idling once. Screens the tab starts are
 * read from the shadow activity's queue of started intents, and those built through HomeSteps.open
 * stay registered until tearDown pauses them. pullDown fakes the refresh gesture that two tests
 * use to make the tab ask the server again.
 */
package com.zalrovex.activity.homePage;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapItem;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.activity.homePage.HomeSteps.home;
import static com.zalrovex.activity.homePage.HomeSteps.main;
import static com.zalrovex.activity.homePage.HomeSteps.open;
import static com.zalrovex.activity.homePage.HomeSteps.started;
import static com.zalrovex.activity.homePage.HomeSteps.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.checkItem.CheckComboMangeActivity;
import com.zalrovex.activity.homePage.lucky.CheckGiftActivity;
import com.zalrovex.activity.homePage.prize.SkyPrizeActivity;
import com.zalrovex.activity.homePage.recommend.RecommendNewActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myCar.CarInfoActivity;
import com.zalrovex.activity.myCenter.myCheckRecord.MyCheckRecordQueryActivity;
import com.zalrovex.activity.myCenter.myInfo.cicInfo.CicManageActivity;
import com.zalrovex.activity.other.cityChoose.CityChooseActivity;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The home tab of MainActivity: pull to refresh, the city, the four icons, the three pictures and the car panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest
{
    /**
     * The test server for this test; its state lists, such as "adverts", are changed before a pull
     * so that the next answer differs from the first one.
     */
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
    }

    @After
    public void tearDown()
    {
        // Pauses every activity that HomeSteps.build created during the test and empties its
        // static list, so controllers do not carry over into the next test.
        HomeSteps.closeAll();
    }

    /** A finger pulling the page down and letting go. */
    private static void pullDown(View layout)
    {
        // All events share the time t. The finger goes down at (100, 10), moves ten times, and
        // lifts at (100, 1010), which is a 1000-pixel drag straight down.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // y takes the values 110, 210, … 1010, which gives ten MOVE events 100 pixels apart.
        for (int y = 110; y <= 1010; y += 100)
        {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1010, 0));
    }

    @Test
    public void theHomeTabOpensItsScreens()
    {
        MainActivity main = main();
        View home = home(main);

        // the poster shows the server's adverts, one page and one dot each; a pull shows a new one
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
        // The dots appear only after the server has answered, so this waits for three of them, one
        // per advert before the pull.
        waitFor(() -> dots.getChildCount() == 3);
        server.state().list("adverts").add(new HashMap<String, Object>(Collections.singletonMap("ADVERTISEPATH", "{BASE}/pic/advert4.png")));
        // The request round is read before the pull; the assertion right after the pull shows that
        // the gesture itself started a new round, before any answer came.
        String round = SettingInfo.getInstance().getString(SettingInfo.REQUEST_UUID, "");
        pullDown(home.findViewById(R.id.bigLayout));
        assertNotEquals(round, SettingInfo.getInstance().getString(SettingInfo.REQUEST_UUID, ""));
        // The advert added above makes the next answer carry four, so both the dots and the
        // pager's adapter grow to four.
        waitFor(() -> dots.getChildCount() == 4);
        assertEquals(4, ((ViewPager) home.findViewById(R.id.posterPager)).getAdapter().getCount());

        click(home.findViewById(R.id.city));
        started(main, CityChooseActivity.class);
        // headLeftBtn also leads to CityChooseActivity, but it is started for a result with
        // request code 7, which the city view's start is not checked for.
        click(home.findViewById(R.id.headLeftBtn));
        IntentForResult city = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CityChooseActivity.class.getName(), city.intent.getComponent().getClassName());
        assertEquals(7, city.requestCode);

        // Only CheckGiftActivity is built, so its title can be read; image02 and image03 only
        // check the class of the started screen.
        click(home.findViewById(R.id.image01));
        CheckGiftActivity gift = open(main, CheckGiftActivity.class);
        assertEquals("体检有礼", ((TextView) gift.findViewById(R.id.headTitle)).getText().toString());
        click(home.findViewById(R.id.image02));
        started(main, RecommendNewActivity.class);
        click(home.findViewById(R.id.image03));
        started(main, SkyPrizeActivity.class);

        View car = home.findViewById(R.id.mycarManagerLayout);
        assertEquals(View.VISIBLE, car.getVisibility());
        click(car);
        IntentForResult carInfo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CarInfoActivity.class.getName(), carInfo.intent.getComponent().getClassName());
        // The support library's FragmentActivity puts the fragment's index in the upper 16 bits
        // when a fragment starts an activity for a result, so only the low 16 bits equal the code
        // 2.
        assertEquals(2, carInfo.requestCode & 0xffff);
    }

    /** The home poster's adverts on the server, by picture name. */
    private void adverts(String... names)
    {
        // Replaces the whole advert list: each name becomes one mutable map whose only key is
        // ADVERTISEPATH.
        server.state().list("adverts").clear();
        for (String name : names)
        {
            server.state().list("adverts").add(new HashMap<String, Object>(Collections.singletonMap("ADVERTISEPATH", "{BASE}/pic/" + name)));
        }
    }

    @Test
    public void aPullThatBringsFewerAdvertsWhileTheLastPicturesStillLoadShowsTheNewOnes()
    {
        MainActivity main = main();
        View home = home(main);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
        waitFor(() -> dots.getChildCount() == 3);

        // the pictures of one pull are still loading when the next pull answers with two adverts
        ImageLoader.getInstance().pause();
        // Paused pictures keep the first pull's images loading during the second pull. The finally
        // block resumes the shared ImageLoader even when a wait fails, so later tests are not left
        // with it paused.
        try
        {
            adverts("a1.png", "a2.png", "a3.png");
            pullDown(home.findViewById(R.id.bigLayout));
            // Polls the ADV_URL setting, which the app writes from the server's answer, as the
            // sign that the three-advert answer has been handled.
            waitFor(() -> SettingInfo.getInstance().getString(SettingInfo.ADV_URL, "").endsWith("a2.png"));
            // Moving the main looper's clock ten seconds ahead runs the delayed tasks queued
            // there, so the second pull is accepted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the spinner goes back up
            adverts("b1.png", "b2.png");
            pullDown(home.findViewById(R.id.bigLayout));
            waitFor(() -> SettingInfo.getInstance().getString(SettingInfo.ADV_URL, "").endsWith("b2.png"));
        }
        finally
        {
            ImageLoader.getInstance().resume();
        }
        // After the loader resumes, the two-advert answer must win: the dots drop to two instead
        // of following the three pictures that were still loading.
        waitFor(() -> dots.getChildCount() == 2);
    }

    @Test
    public void theFourIconsOpenTheirScreens()
    {
        MainActivity main = main();
        GridView icons = (GridView) home(main).findViewById(R.id.homeGridView);
        waitForAnswers();
        // waitForAnswers alone can return before the adapter is bound, so the test also waits
        // until the adapter is set.
        waitFor(() -> icons.getAdapter() != null);

        // Indexed by MODELNAME: 0 opens the combos, 2 the check records and 3 CicManageActivity.
        // For example, an item with MODELNAME "2" must start targets[2],
        // MyCheckRecordQueryActivity. Slot 1 is null because that kind switches tabs instead of
        // starting a screen.
        Class<?>[] targets = { CheckComboMangeActivity.class, null, MyCheckRecordQueryActivity.class, CicManageActivity.class };
        int station = -1;
        for (int i = 0; i < icons.getAdapter().getCount(); i++)
        {
            // String.valueOf accepts either a String or a number in the map. A value that is not
            // numeric throws NumberFormatException and fails the test.
            int kind = Integer.parseInt(String.valueOf(((Map<?, ?>) icons.getAdapter().getItem(i)).get("MODELNAME")));
            if (kind == 1)
            {
                station = i;
            }
            else if (kind >= 0 && kind < targets.length)
            {
                // Only kinds 0 to 3 other than 1 are tapped here; kinds outside that range are
                // skipped without a check.
                tapItem(icons, i);
                assertEquals(targets[kind].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }

        // MODELNAME 1 switches MainActivity to its station tab
        assertNotEquals(-1, station);
        tapItem(icons, station);
        // The station fragment is made on the tap, so the test waits until its tag exists and then
        // checks that it shows while "home" is hidden.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("station") != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("station");
        assertFalse(tab.isHidden());
        assertEquals(true, main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
    }
}
