/*
 * Checks that leaving the cart fragment while its exhaust-check step is still pending starts no
 * activity. setUp starts the backend, logs in, stores the exhaust check in SettingInfo under WQJC,
 * and resets SureCarInfo to hold one light check. It then adds a new MainSureCarFragment to
 * MainActivity's frame, running the transaction at once so the fragment's view exists when the
 * test starts.
 */
package com.zalrovex.activity.sureCar;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shopping cart (MainSureCarFragment, shown in MainActivity's frame): adding the exhaust check, then ordering. */
@RunWith(RobolectricTestRunner.class)
public class MainSureCarFragmentTest
{
    /**
     * Host activity; the fragment is added to and removed from its platform FragmentManager.
     */
    private MainActivity main;

    /**
     * Cart fragment under test; the test taps its sure button.
     */
    private MainSureCarFragment cart;

    /** A cart holding the light check only, the exhaust check known as AllCheckItemActivity stores it */
    @Before
    public void setUp()
    {
        server();
        logIn("1", PHONE);
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), SettingInfo.WQJC,
                "{\"CHECKITEMDIRECTORYID\":\"1\",\"CHECKITEM\":\"尾气检测\",\"CHECKFEE\":\"60\"}");
        SureCarInfo.getInstance().clear();
        Map<String, Object> light = new HashMap<String, Object>();
        light.put("CHECKITEMDIRECTORYID", "4");
        light.put("CHECKITEM", "灯光检测");
        light.put("CHECKFEE", "30");
        SureCarInfo.getInstance().add(light);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cart = new MainSureCarFragment();
        // The platform FragmentManager, not the support one; executePendingTransactions makes the
        // add take effect before getView is called.
        main.getFragmentManager().beginTransaction().add(R.id.mainFrameLayout, cart).commit();
        main.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void leavingTheCartBeforeTheExhaustCheckPriceComesBackOpensNothing()
    {
        // The sure button opens a warning dialog; accepting it goes on to add the exhaust check,
        // and the fragment is removed right after, before the answer arrives.
        click(cart.getView().findViewById(R.id.sureButton));
        MyAlertDialog warn = (MyAlertDialog) ShadowDialog.getLatestDialog();
        click(warn.findViewById(R.id.POSITIVE_BUTTON));
        main.getFragmentManager().beginTransaction().remove(cart).commit();
        main.getFragmentManager().executePendingTransactions();

        // The count going from 1 to 2 shows the exhaust item was still added after removal; idling
        // the main looper runs posted work before checking that nothing was started.
        waitFor(() -> SureCarInfo.getInstance().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
