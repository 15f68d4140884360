/*
 * Robolectric tests of the red bag screen that the member centre's WeChat money row opens, run
 * against the backend server state that AppTestSupport returns. setUp logs member "1" in, opens
 * the member centre and taps that row; each test then drives the screen's pages through the
 * MyCenterSteps helpers. isGet reads the ISGET flag of a row in the server's "redBags" list, so a
 * test can check whether a tap really claimed a bag. The tests cover a claim with WeChat bound, a
 * page chosen after the screen is recreated, and the binding offer with its QR code saved to
 * external storage.
 */
package com.zalrovex.activity.myCenter;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static com.zalrovex.activity.myCenter.MyCenterSteps.open;
import static com.zalrovex.activity.myCenter.MyCenterSteps.row;
import static com.zalrovex.activity.myCenter.MyCenterSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.AppTestSupport;
import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.myCenter.bindWX.BindWXCodeActivity;
import com.zalrovex.activity.myCenter.myRedBag.MyRedBagQueryActivity;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the saved QR file is read back and written as a real JPEG
public class MyRedBagQueryActivityTest
{
    /**
     * Kept so that isGet can read the state that a claim changes.
     */
    private BackendServer server;

    private MyRedBagQueryActivity bags;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", PHONE);
        MainActivity main = MyCenterSteps.myCenter();
        bags = open(main, main.findViewById(R.id.myWXMoneyLayout), MyRedBagQueryActivity.class);
    }

    /**
     * Finds the "redBags" row whose REDBAGID matches and returns its ISGET value; the tests expect
     * "1" once a bag is claimed and "0" while it is not.
     */
    private Object isGet(String redBagId)
    {
        return State.find(server.state().list("redBags"), "REDBAGID", redBagId).get("ISGET");
    }

    @Test
    public void aMemberWithWeChatBoundClaimsABagThatMovesToTheClaimedPage()
    {
        ListView claimable = tab(bags, 0, 2);
        click(row(claimable, 0).findViewById(R.id.lingquButton));
        waitForToast("领取红包成功");
        // A claimed row leaves the claimable page, so its count drops to 1.
        waitFor(() -> claimable.getAdapter().getCount() == 1);
        assertEquals("1", isGet("RB0001"));
        tab(bags, 1, 2);
    }

    @Test
    public void afterTheScreenIsRecreatedAChosenPageQueriesItsOwnRows()
    {
        // A second instance built from the same intent, so recreating it leaves the screen from
        // setUp alone.
        ActivityController<MyRedBagQueryActivity> screen = Robolectric.buildActivity(MyRedBagQueryActivity.class, bags.getIntent()).setup();
        tab(screen.get(), 0, 2);
        // recreate runs the destroy and create cycle; the tab call that follows shows that the
        // page chosen on the new instance loads its own rows.
        screen.recreate();
        tab(screen.get(), 1, 1);
    }

    @Test
    public void aClaimWithoutWeChatBoundOffersTheBindingQrCode() throws Exception
    {
        // With ISAUTH off for member 1, tapping claim opens the binding offer and claims nothing.
        server.state().member("1").put("ISAUTH", false);
        // The save to the "jdic" folder is only tried when external storage reports itself
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView claimable = tab(bags, 0, 2);
        click(row(claimable, 0).findViewById(R.id.lingquButton));
        MyAlertDialog offer = MyCenterSteps.dialog();
        assertEquals("是否前往绑定？", ((TextView) offer.findViewById(R.id.titleView)).getText().toString());
        BindWXCodeActivity bind = open(bags, offer.findViewById(R.id.POSITIVE_BUTTON), BindWXCodeActivity.class);
        // Going to the binding screen leaves the bag unclaimed.
        assertEquals("0", isGet("RB0001"));
        // "download" before the code is drawn saves nothing
        File folder = new File(Environment.getExternalStorageDirectory(), "jdic");
        click(bind.findViewById(R.id.sureButton));
        assertFalse(folder.exists());

        // the QR code that QRCodeUtil made and saved is shown
        ImageView code = (ImageView) bind.findViewById(R.id.imageIcon);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        // The code is also written once into the app's external files folder, under a name that
        // starts with "qr_".
        assertEquals(1, bind.getExternalFilesDir(null).list((dir, name) -> name.startsWith("qr_")).length);

        // a file where its folder goes: the save fails, says so, and the button works again
        assertTrue(folder.createNewFile());
        click(bind.findViewById(R.id.sureButton));
        waitForToast("下载失败");
        // Removing that file lets the next tap create the folder.
        assertTrue(folder.delete());
        // "download" saves it
        click(bind.findViewById(R.id.sureButton));
        waitForToast("下载成功");
        // One tap saves exactly one file into the new folder.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "jdic").list().length);
    }
}
