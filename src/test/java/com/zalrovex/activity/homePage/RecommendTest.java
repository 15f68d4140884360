/*
 * Opens RecommendNewActivity from the home tab's image02 and checks, against the test server, the
 * invitation count and money, the three ways of sharing the invitation link, the rules page, the
 * red bag screen and the list of invited members. Sharing to WeChat is observed through the static
 * WXAPIFactory.lastRequest rather than through a started activity.
 */
package com.zalrovex.activity.homePage;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.activity.homePage.HomeSteps.home;
import static com.zalrovex.activity.homePage.HomeSteps.main;
import static com.zalrovex.activity.homePage.HomeSteps.open;
import static com.zalrovex.activity.homePage.HomeSteps.started;
import static com.zalrovex.activity.homePage.HomeSteps.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.R;
import com.zalrovex.activity.homePage.recommend.MyRecommendCountActivity;
import com.zalrovex.activity.homePage.recommend.RecommendNewActivity;
import com.zalrovex.activity.homePage.recommend.RecommendRuleActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myRedBag.MyRedBagQueryActivity;
import com.zalrovex.server.BackendServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invitations: the count and money, sharing the link, the rules, the invited members and the red bags. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest
{
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        // lastRequest is static, so clearing it stops a request from an earlier test from
        // satisfying this test's checks.
        WXAPIFactory.lastRequest = null;
    }

    @After
    public void tearDown()
    {
        HomeSteps.closeAll();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SendMessageToWX.Req shared()
    {
        // Casts the last request sent to WeChat. If nothing has been shared yet, this is null and
        // the field reads that follow throw NullPointerException.
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest;
    }

    @Test
    public void invitationsShowTheirCountAndShareTheLink() throws Exception
    {
        MainActivity main = main();
        click(home(main).findViewById(R.id.image02));
        RecommendNewActivity recommend = open(main, RecommendNewActivity.class);
        // Waits until the request dialogs are gone so that the count and money texts hold the
        // server's values.
        waitForAnswers();
        assertEquals("2", text(recommend, R.id.recommendNum));
        assertEquals("30", text(recommend, R.id.prizeMoney));

        // The expected link is the server base URL plus /recommend/register, with RS set to the
        // phone and SIGNMSG set to BackendServer.sign over a map whose only key is RS. Both WeChat
        // shares and the SMS must carry it.
        String link = server.baseUrl() + "/recommend/register?RS=" + PHONE + "&SIGNMSG=" + BackendServer.sign(Collections.singletonMap("RS", PHONE));
        click(recommend.findViewById(R.id.weixin1));
        // weixin1 shares to a chat session and weixin2 to the timeline; the timeline share only
        // has its scene checked.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared().scene);
        assertEquals(link, ((WXWebpageObject) shared().message.mediaObject).webpageUrl);
        click(recommend.findViewById(R.id.weixin2));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared().scene);
        click(recommend.findViewById(R.id.duanxin));
        // The SMS option starts an ACTION_SENDTO intent whose sms_body text ends with the same
        // link.
        Intent sms = shadowOf(recommend).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));

        click(recommend.findViewById(R.id.moreView));
        RecommendRuleActivity rules = open(recommend, RecommendRuleActivity.class);
        assertEquals("file:///android_asset/recommend_rule_text.html", shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
        // The shadow WebView only records the URL, so opening the asset and closing it again
        // proves the page file exists.
        rules.getAssets().open("recommend_rule_text.html").close();
        // button02 belongs to the recommend screen, so the red bag screen is expected to start
        // from there and not from the rules screen.
        click(recommend.findViewById(R.id.button02));
        started(recommend, MyRedBagQueryActivity.class);

        click(recommend.findViewById(R.id.button01));
        MyRecommendCountActivity invited = open(recommend, MyRecommendCountActivity.class);
        ListView list = (ListView) invited.findViewById(R.id.listView);
        // The list counts only once its adapter is set and two row views are attached. Row 1 is
        // the second invited member.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("13900000002", ((TextView) list.getChildAt(1).findViewById(R.id.memberPhone)).getText().toString());
        assertEquals("金卡会员", ((TextView) list.getChildAt(1).findViewById(R.id.memberGradeView)).getText().toString());
        assertEquals("2016-04-12", ((TextView) list.getChildAt(1).findViewById(R.id.dateView)).getText().toString());
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.cardNum)).getText().toString());
    }
}
