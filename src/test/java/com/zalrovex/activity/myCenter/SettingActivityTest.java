/*
 * Robolectric tests of the settings screen that the member centre's setting row opens: the version
 * text, the answer from the update check, the market link, the about screen, and logging out. The
 * update answer is delivered by posting to the screen's own handler, and logout is checked both in
 * the stored login state and in the member centre once the result reaches it.
 */
package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.activity.myCenter.MyCenterSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.setting.AboutJDActivity;
import com.zalrovex.activity.myCenter.setting.SettingActivity;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
    private MainActivity main;

    private SettingActivity setting;

    @Before
    public void setUp()
    {
        server();
        AppTestSupport.logIn("1", PHONE);
        main = MyCenterSteps.myCenter();
        setting = open(main, main.findViewById(R.id.settingLayout), SettingActivity.class);
    }

    @Test
    public void versionNewestMessageMarketPageAndAbout()
    {
        assertEquals("当前版本 1.0", ((TextView) setting.findViewById(R.id.updateTextView)).getText().toString());

        // UpdateAppUtil answers the check with what = 1 when this version is the newest
        Handler updateResult = ReflectionHelpers.getField(setting, "udapteResultHandler");
        updateResult.sendEmptyMessage(1);
        // Running the main looper delivers the message, which opens the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前版本是最新版本", ((TextView) MyCenterSteps.dialog().findViewById(R.id.messageView)).getText().toString());
        MyCenterSteps.dialog().dismiss();

        click(setting.findViewById(R.id.commentView));
        Intent market = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The comment row opens the app store page for this app's package.
        assertEquals("market://details?id=com.zalrovex", market.getDataString());

        open(setting, setting.findViewById(R.id.aboutJiadao), AboutJDActivity.class);
    }

    @Test
    public void logoutClearsTheUserAndTheMyTabFollows()
    {
        // Logging out finishes the screen with result code 1, clears the login state and empties
        // the stored user info.
        click(setting.findViewById(R.id.cancelButton));
        assertTrue(setting.isFinishing());
        assertEquals(1, shadowOf(setting).getResultCode());
        assertFalse(LoginUserInfo.getInstance().isLogin());
        assertEquals("", SettingInfo.getInstance().getString(LoginUserInfo.LOGIN_USER_INFO_SETTING, null));

        // Hands the result back to the member centre, which then shows the not-logged-in name and
        // hides the grade view.
        MyCenterSteps.returnResult(setting, main);
        assertEquals(main.getString(R.string.noLogin_str), ((TextView) main.findViewById(R.id.memberName)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.memberGradeView).getVisibility());
    }
}
