/*
 * Checks that WXEntryActivity passes a WeChat response on to the listener set by
 * MyServiceShareActivity. The share screen is opened as a logged-in user, and a success response
 * is then left in the stub factory's pendingResponse. Starting WXEntryActivity makes its
 * handleIntent hand the response over, which should show the success toast and close the entry
 * screen.
 */
package com.zalrovex.wxapi;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitForToast;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.activity.myCenter.myService.MyServiceShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WXEntryActivity hands WeChat's response to the listener that a share screen set. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest
{
    @Test
    public void aWeChatResponseReachesTheShareScreensListener()
    {
        server();
        logIn("1", PHONE);
        // The share screen has to exist before the response arrives, because the response goes to
        // the listener that this screen sets.
        Robolectric.buildActivity(MyServiceShareActivity.class).setup();

        BaseResp resp = new BaseResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The stub's handleIntent takes this response only once and clears it, so it must be set
        // before WXEntryActivity is built.
        WXAPIFactory.pendingResponse = resp;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        waitForToast("微信发送成功");
        // After handing the response over, the entry screen finishes itself rather than staying
        // open.
        assertTrue(entry.isFinishing());
    }
}
