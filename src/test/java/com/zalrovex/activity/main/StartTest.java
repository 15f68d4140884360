/*
 * Drives the app's start-up screens under Robolectric against the test backend that
 * AppTestSupport.server() returns. In these tests the stored VERSION setting picks the splash.
 * With "1.0" the plain logo shows and forwards to MainActivity. With "0.9" the intro pages show,
 * and VERSION is rewritten to "1.0". The other tests read what the server hands out: home adverts
 * and icons, the version list behind the update check, and the city that LocationService
 * broadcasts. Every step that depends on a server reply polls with waitFor instead of expecting
 * the answer at once.
 */
package com.zalrovex.activity.main;

import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.myCenter.setting.SettingActivity;
import com.zalrovex.adapter.PhotoLogoAdapter;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.service.LocationService;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash (intro pages or logo), the update check, the location, the home page's first data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    /**
     * The backend each test reads from (baseUrl) and changes (state), set again before every test.
     */
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
    }

    /**
     * Waits until the activity has started another one, then takes that intent off the shadow's
     * queue, so a later call sees the next start.
     */
    private static Intent nextActivity(android.app.Activity activity)
    {
        // Polls with peek, because polling with getNextStartedActivity would remove the intent
        // during the check.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aLaterStartShowsTheLogoThenMainWithTheServersAdvertsAndIcons()
    {
        // "1.0" is the value a first start writes, as the intro test asserts, so this activity
        // takes the logo path.
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "VERSION", "1.0");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(logo.findViewById(R.id.logo).isShown());
        assertFalse(logo.findViewById(R.id.logo_panel).isShown());

        Intent next = nextActivity(logo);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The logo screen finishes itself once it has started MainActivity.
        assertTrue(logo.isFinishing());

        // MainActivity is built from the very intent the logo sent, so anything that intent
        // carries reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager poster = (ViewPager) main.findViewById(R.id.posterPager);
        GridView icons = (GridView) main.findViewById(R.id.homeGridView);
        // Both adapters are set only after the server replies arrive, so the test waits for both
        // before counting.
        waitFor(() -> poster.getAdapter() != null && icons.getAdapter() != null);
        assertEquals(3, poster.getAdapter().getCount());
        assertEquals(4, icons.getAdapter().getCount());
        // Icon 1 is a map whose ADVERTISEPATH is the server's base URL followed by the picture
        // path.
        assertEquals(server.baseUrl() + "/pic/model_station.png", ((Map<?, ?>) icons.getAdapter().getItem(1)).get("ADVERTISEPATH"));
    }

    @Test
    public void aFirstStartShowsTheIntroPagesAndTheButtonOnTheLastOneEnters()
    {
        // A stored version older than "1.0" counts as a first start here.
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "VERSION", "0.9");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertTrue(logo.findViewById(R.id.logo_panel).isShown());
        // One indicator per intro page: three pages give three children.
        assertEquals(3, ((ViewGroup) logo.findViewById(R.id.imageNumBar)).getChildCount());
        View enter = logo.findViewById(R.id.loginButton);
        assertFalse(enter.isShown());
        // VERSION is already rewritten while the pages show, so the next start takes the logo
        // path.
        assertEquals("1.0", SettingInfo.getInstance().getString("VERSION", ""));

        ((ViewPager) logo.findViewById(R.id.mainViewPager)).setCurrentItem(2);
        // The enter button shows only on the last page, index 2 of 3.
        assertTrue(enter.isShown());
        click(enter);
        assertEquals(MainActivity.class.getName(), nextActivity(logo).getComponent().getClassName());
    }

    @Test
    public void theIntroPagesAreRebuiltFromAShorterPhotoList()
    {
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "VERSION", "0.9");
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ViewPager pages = (ViewPager) logo.findViewById(R.id.mainViewPager);
        // The last page is selected first, so the rebuild below shrinks the list while the current
        // item lies past its new end.
        pages.setCurrentItem(2);
        ((PhotoLogoAdapter) pages.getAdapter()).createView(logo, Arrays.asList(R.drawable.logo1));
        assertEquals(1, pages.getChildCount());
        // getCreatedFromResId proves the page's image came from the drawable that was passed in.
        assertEquals(R.drawable.logo1, shadowOf(((ImageView) pages.getChildAt(0).findViewById(R.id.photoAddr)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theUpdateCheckAnswersNewestOrOffersANewerVersion()
    {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.checkUpdate));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // With the server's starting version list, the answer is the "newest version" text in the
        // messageView of the app's own dialog.
        assertEquals("当前版本是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());

        Map<String, Object> newer = new LinkedHashMap<String, Object>();
        newer.put("VERSION", "1.1");
        newer.put("URL", "{BASE}/apk/zalrovex-1.1.apk");
        // FORCE "1" marks the update as forced, which the final assertion checks by the missing
        // negative button.
        newer.put("FORCE", "1");
        // Adding 1.1 to the server's list makes the second check find a newer version.
        server.state().list("versions").add(newer);
        click(setting.findViewById(R.id.checkUpdate));
        // The offer comes as a platform AlertDialog, so it is found through ShadowAlertDialog, not
        // ShadowDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1，是否下载更新？", shadowOf(offer).getMessage().toString());
        // 强制更新：不能以后再说
        assertFalse(offer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void theLocationServiceKeepsTheCityAndBroadcastsIt() throws Exception
    {
        // A one-element array lets the anonymous receiver write the result, because captured
        // locals must be effectively final.
        final String[] name = new String[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                name[0] = intent.getStringExtra("NAME");
            }
        }, new IntentFilter("locationAction"));
        // The city comes from this system property, and the finally block clears it so later tests
        // never see it.
        System.setProperty("zalrovex.city", "上海市");
        try
        {
            // Flags 0 and start id 1.
            Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
            waitFor(() -> name[0] != null);
        }
        finally
        {
            System.clearProperty("zalrovex.city");
        }
        assertEquals("上海市", name[0]);
        // Besides the broadcast, the service keeps the city in the LocationInfo singleton.
        assertEquals("上海市", LocationInfo.getInstance().getLocationInfo().getCity());
    }
}
