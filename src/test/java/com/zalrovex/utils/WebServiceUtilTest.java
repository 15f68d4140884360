/*
 * Checks that a call answered with an expired login still leaves WebServiceUtil able to answer the
 * next call. The test starts its own BackendServer with two replies and points the app at it. It
 * calls the expiring method and waits for the reset-login toast, then calls the echo method and
 * waits for its answer to reach the callback.
 */
package com.zalrovex.utils;

import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalrovex.R;
import com.zalrovex.constants.Services;
import com.zalrovex.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one way every screen asks the backend. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilTest
{
    @Test
    public void requestsAreStillAnsweredAfterAnExpiredLogin() throws Exception
    {
        // a server of this test's own, whose one method answers that the login has expired
        BackendServer own = new BackendServer();
        // A "2_" reply is what this test expects WebServiceUtil to treat as an expired login,
        // which it shows through the reset-login toast.
        own.on(Services.MEMBER_SERVICE, "expired", (state, params) -> "2_登录过期");
        own.on(Services.MEMBER_SERVICE, "echo", (state, params) -> "1_{}");
        own.start();
        own.pointApp();
        try
        {
            Context app = RuntimeEnvironment.getApplication();
            WebServiceUtil.call(app, Services.MEMBER_SERVICE, "expired", null, false, false, false, result -> { });
            waitForToast(app.getString(R.string.resetLogin_str));

            // A one-element array lets the lambda write a result while the local itself stays
            // effectively final.
            String[] answer = new String[1];
            WebServiceUtil.call(app, Services.MEMBER_SERVICE, "echo", null, false, false, false, result -> answer[0] = result);
            // The answer can arrive after call returns, so the test polls until the callback has
            // written it.
            waitFor(() -> answer[0] != null);
            assertEquals("1_{}", answer[0]);
        }
        finally
        {
            own.stop();
            // This runs even when the test fails; without it the app would stay pointed at this
            // stopped server for later tests.
            BackendServer.shared().pointApp();
        }
    }
}
