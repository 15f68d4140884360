/*
 * Robolectric tests of the service screen that the member centre's service row opens: its four
 * tabs with badges, a share by SMS and WeChat, a recall, a phone number picked from the contacts,
 * the two service choosers, and the SMS result receiver. setUp logs member "1" in, prepares the
 * SIM card through MyCenterSteps.simCard, then opens the screen from the member centre. The share
 * and recall steps are checked against the "services" list in the server state through
 * service(id), and the WeChat step through the request that WXAPIFactory.lastRequest keeps. The
 * nested Contacts provider answers the contact lookups that follow a pick.
 */
package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.timesShown;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.activity.myCenter.MyCenterSteps.badges;
import static com.zalrovex.activity.myCenter.MyCenterSteps.open;
import static com.zalrovex.activity.myCenter.MyCenterSteps.row;
import static com.zalrovex.activity.myCenter.MyCenterSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceChooseActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceConfirmChooseActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceQueryActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceShareActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardGiveOtherActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceQueryActivityTest
{
    private BackendServer server;

    private MyServiceQueryActivity services;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", PHONE);
        MyCenterSteps.simCard();
        MainActivity main = MyCenterSteps.myCenter();
        services = open(main, main.findViewById(R.id.myServiceLayout), MyServiceQueryActivity.class);
    }

    /**
     * Filters to member 1's rows first and matches ID among them, so a row with the same ID held
     * by another member is never returned.
     */
    private Map<String, Object> service(String id)
    {
        return State.find(State.findAll(server.state().list("services"), "USERID", "1"), "ID", id);
    }

    /**
     * Opens the usable page and taps share on its first row; two tests start from here.
     */
    private MyServiceShareActivity shareTheFirstService()
    {
        // The usable page shows the service that gets shared, which is the one with ID
        // SV20260100000001.
        ListView usable = tab(services, 0, 2);
        return open(services, row(usable, 0).findViewById(R.id.shareButton), MyServiceShareActivity.class);
    }

    @Test
    public void fourTabsWithBadgesAShareBySmsAndWeChatAndARecall()
    {
        tab(services, 1, 1);
        tab(services, 2, 1);
        tab(services, 3, 1);
        // Badge texts are read in tab order, from the usable tab to the last one.
        assertEquals(Arrays.asList("2", "1", "1", "1"), badges(services, 4));

        MyServiceShareActivity share = shareTheFirstService();
        assertEquals(1, timesShown(share, "有效期：")); // the code writes the label with the dates
        ((EditText) share.findViewById(R.id.phoneNumView)).setText("139 0013 9000");
        click(share.findViewById(R.id.sureButton));
        // Confirming the dialog sends the SMS and then the WeChat message.
        click(MyCenterSteps.dialog().findViewById(R.id.POSITIVE_BUTTON));
        assertEquals("13900139000", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        // The shared link carries the receiver's phone as RL and the service ID as SID.
        assertTrue(((WXWebpageObject) wx.message.mediaObject).webpageUrl.contains("&RL=13900139000&SID=SV20260100000001&"));
        // The service row records the receiver's phone as TRANSFEREDPHONE.
        assertEquals("13900139000", service("SV20260100000001").get("TRANSFEREDPHONE"));

        // being shared: the new one and the seeded one; recalling the new one takes it back
        ListView sharing = tab(services, 2, 2);
        // After the share the usable badge went from "2" to "1" and the sharing badge from "1" to
        // "2".
        assertEquals(Arrays.asList("1", "1", "2", "1"), badges(services, 4));
        click(row(sharing, 0).findViewById(R.id.backShareBtn));
        // The recalled row leaves the sharing page, leaving only the seeded one.
        waitFor(() -> sharing.getAdapter().getCount() == 1);
        // A recall sets the service's STATUS back to "0".
        assertEquals("0", service("SV20260100000001").get("STATUS"));
        // No service row is left for the receiving phone anywhere in the list.
        assertNull(State.find(server.state().list("services"), "PHONE", "13900139000"));
    }

    @Test
    public void aPhonePickedFromTheContactsIsTheOneShared()
    {
        // Registers Contacts under the contacts authority, so the screen's lookups after a pick
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MyServiceShareActivity share = shareTheFirstService();
        click(share.findViewById(R.id.choosePhone));
        Intent pick = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns contact 7's URI, whose last segment is the ID that the provider echoes and then
        // matches in the phone query.
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13900139000", ((EditText) share.findViewById(R.id.phoneNumView)).getText().toString());
    }

    @Test
    public void theChoosersReturnThePreviousServiceUntappedAndNothingWhenThereIsNone()
    {
        // The chooser is opened with the ID of the service chosen before.
        Intent previous = new Intent(RuntimeEnvironment.getApplication(), MyServiceChooseActivity.class).putExtra("SERVICECODE", "YC20260100000002");
        MyServiceChooseActivity chooser = Robolectric.buildActivity(MyServiceChooseActivity.class, previous).setup().get();
        waitFor(() -> ((ListView) chooser.findViewById(R.id.listView)).getCount() == 4);
        click(chooser.findViewById(R.id.headRightBtn));
        // Tapping the header's right button without choosing anything returns the previous service
        // as the SERVICE extra.
        assertEquals("YC20260100000002", ((Map<?, ?>) shadowOf(chooser).getResultIntent().getSerializableExtra("SERVICE")).get("ID"));

        // Emptying both lists leaves both choosers with nothing to show.
        server.state().list("services").clear();
        server.state().list("yearCards").clear();
        MyServiceChooseActivity none = Robolectric.buildActivity(MyServiceChooseActivity.class).setup().get();
        MyServiceConfirmChooseActivity noneToConfirm = Robolectric.buildActivity(MyServiceConfirmChooseActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE
                && noneToConfirm.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        click(none.findViewById(R.id.headRightBtn));
        click(noneToConfirm.findViewById(R.id.headRightBtn));
        // With nothing to return, the chooser's right button leaves it open.
        assertFalse(none.isFinishing());
    }

    @Test
    public void theSmsResultReceiverGoesWithTheShareScreens()
    {
        // Each share screen is built and then destroyed, after which no receiver for
        // SENT_SMS_ACTION may remain registered.
        Robolectric.buildActivity(MyServiceShareActivity.class).setup().destroy();
        Robolectric.buildActivity(MyYearCardGiveOtherActivity.class).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(MyServiceShareActivity.SENT_SMS_ACTION)));
    }

    /** The host's address book: contact 7, 王芳, with one mobile number */
    public static class Contacts extends ContentProvider
    {
        /**
         * Phone lookups return an empty cursor unless the selection asks for contact 7, in which
         * case it holds one row; any other URI gets one contact row with that URI's last segment
         * as _ID and HAS_PHONE_NUMBER set to 1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()))
            {
                MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME });
                // The selection is compared as an exact string, so any other form of the same
                // condition returns no phone.
                if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=7").equals(selection))
                {
                    // 2 is Phone.TYPE_MOBILE.
                    phones.addRow(new Object[] { "13900139000", 2, "王芳" });
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
            contact.addRow(new Object[] { uri.getLastPathSegment(), 1 });
            return contact;
        }

        @Override
        public boolean onCreate()
        {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }
}
