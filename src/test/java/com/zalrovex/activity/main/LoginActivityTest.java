/*
 * Drives LoginActivity through login with a one-time code. Typing a phone and tapping
 * forgetPassWordBtn makes the server create a code, which the test reads with server.codeFor,
 * types into passwordView, and submits with loginBtn. setUp starts each test logged out, with no
 * stored code for PHONE, and builds the activity from the same action MainActivity uses to open
 * the login screen. The tests check the logged-in member and the saved phone, a wrong code, and a
 * phone number that is too short.
 */
package com.zalrovex.activity.main;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.zalrovex.R;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.utils.WebServiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private BackendServer server;

    private LoginActivity activity;

    @Before
    public void setUp()
    {
        server = server();
        // Removes any code left for PHONE, so the waits on codeFor only pass once this test has
        // asked for a new code.
        server.state().smsCodes.remove(PHONE);
        LoginUserInfo.getInstance().exitLogin();
        // Logging out and then calling initInstance starts each test logged out, as
        // aWrongCodeStaysLoggedOut confirms.
        LoginUserInfo.initInstance(RuntimeEnvironment.getApplication());
        // MainActivity opens the login screen by this action
        Intent intent = new Intent("com.mnet.TO_LOGIN");
        // Checks that the manifest resolves the login action to LoginActivity before the activity
        // is built with it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = controller.get();
    }

    private void type(int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logsInWithTheCodeTheServerSent()
    {
        // nothing answers there: the app retries on its other address, which the settings point at the server
        WebServiceUtil.WEB_D_ = "127.0.0.2";
        type(R.id.phoneNumView, PHONE);
        click(activity.findViewById(R.id.forgetPassWordBtn));
        // The code exists on the server before the toast is checked, which shows that the request
        // reached the server.
        waitFor(() -> server.codeFor(PHONE) != null);
        waitForToast("动态密码已发送");

        type(R.id.passwordView, server.codeFor(PHONE));
        click(activity.findViewById(R.id.loginBtn));
        // A successful login finishes the activity, so the member checks run only after the
        // finish.
        waitFor(() -> activity.isFinishing());

        assertTrue(LoginUserInfo.getInstance().isLogin());
        assertEquals("1", LoginUserInfo.getInstance().getLoginUserInfo().getUserID());
        // The LoginCODE setting keeps the phone that logged in.
        assertEquals(PHONE, SettingInfo.getInstance().getString("LoginCODE", ""));
    }

    @Test
    public void aWrongCodeStaysLoggedOut()
    {
        type(R.id.phoneNumView, PHONE);
        click(activity.findViewById(R.id.forgetPassWordBtn));
        waitFor(() -> server.codeFor(PHONE) != null);
        // The chosen code never matches: if the server's code is "000000" the test types "111111",
        // and otherwise it types "000000".
        type(R.id.passwordView, "000000".equals(server.codeFor(PHONE)) ? "111111" : "000000");
        click(activity.findViewById(R.id.loginBtn));
        waitForToast("登录失败");

        assertFalse(LoginUserInfo.getInstance().isLogin());
        // After a failed login the screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhoneThatIsNotElevenDigitsGetsNoCode()
    {
        // Seven digits are not eleven, so the app shows a toast and the server keeps no code for
        // that number.
        type(R.id.phoneNumView, "1380013");
        click(activity.findViewById(R.id.forgetPassWordBtn));
        waitForToast("请输入正确的电话号码");
        assertNull(server.codeFor("1380013"));
    }
}
