/*
 * Tests the "my" tab of MainActivity, which MyCenterSteps.myCenter builds. One test starts logged
 * out, logs in on the login screen with the SMS code the backend recorded, and waits for the
 * header to show the phone number and for the avatar address to reach the image loader's memory
 * cache. The other test opens the tab while logged in and destroys the activity while the counter
 * requests are still out. It then lets two seconds pass, and it passes as long as the late answers
 * throw nothing.
 */
package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.LoginActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMyCenterFragmentTest
{
    @Test
    public void loggedOutTheAvatarOpensLoginAndAfterItTheHeaderShowsTheMember()
    {
        BackendServer server = server();
        // Clears any login that an earlier test left in the singleton.
        LoginUserInfo.getInstance().exitLogin();
        MainActivity main = MyCenterSteps.myCenter();
        TextView name = (TextView) main.findViewById(R.id.memberName);
        assertEquals(main.getString(R.string.noLogin_str), name.getText().toString());

        LoginActivity login = MyCenterSteps.open(main, main.findViewById(R.id.memberImage), LoginActivity.class);
        MyCenterSteps.logInOnTheScreen(login, server, PHONE);

        // The header updates asynchronously after the login screen finishes.
        waitFor(() -> PHONE.equals(name.getText().toString()));
        // the avatar comes from the member's picture address on the server
        String picture = server.baseUrl() + "/pic/head1.png";
        assertEquals(picture, LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic());
        // Matched by prefix, since a cache key can carry more than the bare URL.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(picture)));
    }

    @Test
    public void countersAnsweredAfterTheScreenIsGoneAreDropped()
    {
        server();
        AppTestSupport.logIn("1", PHONE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get().findViewById(R.id.mainMyCenterItem)); // asks for the appointment and red bag counters
        // Torn down right after the tap, before the server can answer.
        main.pause().stop().destroy();
        // A two-second deadline gives the answers time to arrive on the destroyed screen.
        long answered = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > answered);
    }
}
