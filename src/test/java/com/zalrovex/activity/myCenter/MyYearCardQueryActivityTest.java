/*
 * Robolectric tests of the year card screen that the member centre's year card row opens: the tabs
 * and their badges, a recall, the add button, a recycled row view, and a card given to another
 * phone that the receiving member then finds after logging in. setUp logs member "1" in and opens
 * the screen; card(userId, id) reads the server's "yearCards" list. After a gift the same
 * YEARCARDID is held by both the giver and the receiver, which is why that lookup filters by
 * USERID first.
 */
package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.activity.myCenter.MyCenterSteps.badges;
import static com.zalrovex.activity.myCenter.MyCenterSteps.open;
import static com.zalrovex.activity.myCenter.MyCenterSteps.row;
import static com.zalrovex.activity.myCenter.MyCenterSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.LoginActivity;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardGiveOtherActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardQueryActivity;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyYearCardQueryActivityTest
{
    private BackendServer server;

    private MyYearCardQueryActivity cards;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", PHONE);
        MainActivity main = MyCenterSteps.myCenter();
        cards = open(main, main.findViewById(R.id.myYearCardLayout), MyYearCardQueryActivity.class);
    }

    /**
     * Filters to the given user's rows, then matches YEARCARDID; the giver's copy and the
     * receiver's copy share one ID.
     */
    private Map<String, Object> card(String userId, String id)
    {
        return State.find(State.findAll(server.state().list("yearCards"), "USERID", userId), "YEARCARDID", id);
    }

    @Test
    public void fourTabsWithBadgesARecallAndTheAddButton()
    {
        tab(cards, 1, 1);
        tab(cards, 3, 1);
        ListView sharing = tab(cards, 2, 1);
        // Badge texts are read in tab order, from the usable tab onwards.
        assertEquals(Arrays.asList("2", "1", "1", "1"), badges(cards, 4));

        click(row(sharing, 0).findViewById(R.id.backShareBtn));
        // The recalled card leaves the sharing page, so it ends up empty.
        waitFor(() -> sharing.getAdapter().getCount() == 0);
        assertEquals("0", card("1", "YC20260100000004").get("STATUS"));
        // No card row is left for the phone it had been shared with.
        assertNull(State.find(server.state().list("yearCards"), "PHONE", "13700137000"));
        // The recalled card comes back to the usable page, which now holds three cards.
        tab(cards, 0, 3);

        open(cards, cards.findViewById(R.id.addButton), MyYearCardAddNewActivity.class);
    }

    @Test
    public void aRecycledRowShowsTheTransferOfTheCardItNowShows()
    {
        // Gives the second usable card transfer details, so its row has something to show in the
        // share fields.
        card("1", "YC20260100000002").put("TRANSFERPHONE", "13700137000");
        card("1", "YC20260100000002").put("TRANSFERTIME", "2026-12-01");
        tab(cards, 1, 1);
        ListView usable = tab(cards, 0, 2);
        // Builds row 0's view and passes it back as the convertView for row 1, so the check runs
        // on a reused view that row 1's transfer data has to fill.
        View row = usable.getAdapter().getView(1, usable.getAdapter().getView(0, null, usable), usable);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sharePerple).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.shareDate).getVisibility());
    }

    @Test
    public void aCardGivenToAPhoneMovesToThatMemberWhoSeesItAfterLoggingIn()
    {
        ListView usable = tab(cards, 0, 2);
        MyYearCardGiveOtherActivity give = open(cards, row(usable, 0).findViewById(R.id.shareButton), MyYearCardGiveOtherActivity.class);
        ((EditText) give.findViewById(R.id.phoneNumView)).setText("13900139000");
        click(give.findViewById(R.id.sureButton));
        // no SMS: only the WeChat message, which is ticked
        click(MyCenterSteps.dialog().findViewById(R.id.NEGATIVE_BUTTON));
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // The link carries the receiver's phone as RL and the card's ID as YCID.
        assertTrue(((WXWebpageObject) wx.message.mediaObject).webpageUrl.contains("&RL=13900139000&YCID=YC20260100000001&"));
        // The given card now waits on the sharing page alongside the seeded one.
        tab(cards, 2, 2);

        // the receiver logs in on this phone and finds the card among the usable ones
        LoginUserInfo.getInstance().exitLogin();
        MainActivity main = MyCenterSteps.myCenter();
        MyCenterSteps.logInOnTheScreen(open(main, main.findViewById(R.id.memberImage), LoginActivity.class), server, "13900139000");
        MyYearCardQueryActivity received = open(main, main.findViewById(R.id.myYearCardLayout), MyYearCardQueryActivity.class);
        View row = row(tab(received, 0, 1), 0);
        // The received card's number is shown with its middle digits masked.
        assertEquals("YC202601****0001", ((TextView) row.findViewById(R.id.cardCode)).getText().toString());
        // the giver's plate and its colour stay with the giver
        assertEquals("仅限于套餐二", ((TextView) row.findViewById(R.id.cardUseLimit)).getText().toString());
        // The row names the giver by the phone number that ends the share field.
        assertTrue(((TextView) row.findViewById(R.id.sharePerple)).getText().toString().endsWith(PHONE));
        // The giver's copy ends with STATUS "3", and the copy under the receiver's user ID has
        // STATUS "0".
        assertEquals("3", card("1", "YC20260100000001").get("STATUS"));
        assertEquals("0", card(LoginUserInfo.getInstance().getLoginUserInfo().getUserID(), "YC20260100000001").get("STATUS"));
    }
}
