/*
 * Robolectric tests of the car list screen, CarManageActivity: ticking a car makes it the default,
 * a slid row is deleted once confirmed, a car with a year card cannot be deleted, deleting the
 * default car moves the default to the next car, and a sixth car is refused. setUp logs member "1"
 * in, empties the year cards and stores "201" as the default car. It also keeps the server's
 * "cars" list in cars, so a test can add rows before the screen loads and can check deletions
 * afterwards. Rows are fetched through the adapter each time they are needed, so they reflect the
 * current data.
 */
package com.zalrovex.activity.myCenter.myCar;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.waitFor;
import static com.zalrovex.AppTestSupport.waitForToast;
import static com.zalrovex.activity.myCenter.myCar.CarInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.slideView.SlideCarAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The car list (选择车辆): the default car ticked, cars deleted, at most five cars. */
@RunWith(RobolectricTestRunner.class)
public class CarManageActivityTest
{
    private BackendServer server;

    /**
     * This is the server's own list, not a copy: rows added here are seen by the screen when it
     * loads.
     */
    private List<Map<String, Object>> cars;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
        cars = server.state().list("cars");
        server.state().list("yearCards").clear();
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "defaultCar", "201");
    }

    /** The list as CarInfoActivity's add icon opens it, with its rows loaded */
    private CarManageActivity openList(int rows)
    {
        CarManageActivity manage = Robolectric.buildActivity(CarManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarManageActivity.class)).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return manage;
    }

    /** Row view of the sliding list (bound with its own listeners) */
    private static View row(CarManageActivity manage, int position)
    {
        ListView list = (ListView) manage.findViewById(R.id.listView);
        // A null convertView builds a fresh row from the current data, with its listeners bound,
        // on every call.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the delete area a slid row shows */
    private static void slideAndDelete(CarManageActivity manage, int position)
    {
        row(manage, position).findViewById(R.id.holder).performClick();
    }

    private static void confirm()
    {
        // The cast expects the latest dialog to be the delete confirmation.
        MyAlertDialog dialog = (MyAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.POSITIVE_BUTTON).performClick();
    }

    private boolean isDefault(String id)
    {
        // True only when ISSHOW holds Boolean.TRUE; a missing value counts as not default.
        return Boolean.TRUE.equals(State.find(cars, "MEMBERCARID", id).get("ISSHOW"));
    }

    @Test
    public void tickingACarMakesItTheDefaultThatTheCarFileShows()
    {
        Intent file = new Intent(RuntimeEnvironment.getApplication(), CarInfoActivity.class).putExtra("MEMBERCARID", "");
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class, file).setup().get();
        waitFor(() -> text(info, R.id.carNumber).equals("京A12345"));
        // The car file's header right icon opens the car list.
        click(info.findViewById(R.id.headRightImage));
        Intent toList = shadowOf(info).getNextStartedActivity();
        CarManageActivity manage = Robolectric.buildActivity(CarManageActivity.class, toList).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Car 201, the default, is ticked in the first row.
        assertTrue(((CheckBox) row(manage, 0).findViewById(R.id.checkIcon)).isChecked());

        // Ticking the second row's car finishes the list, marks 202 as the default on the server
        // and in SettingInfo, and returns 202 as MEMBERCARID.
        row(manage, 1).findViewById(R.id.checkIcon).performClick();
        waitFor(manage::isFinishing);
        assertTrue(isDefault("202"));
        assertFalse(isDefault("201"));
        assertEquals("202", SettingInfo.getInstance().getString("defaultCar", ""));
        assertEquals("202", shadowOf(manage).getResultIntent().getStringExtra("MEMBERCARID"));

        shadowOf(info).receiveResult(toList, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        waitFor(() -> text(info, R.id.carNumber).equals("京B67890"));
        assertEquals("广汽丰田 ━ 凯美瑞", text(info, R.id.carBrandName));
    }

    @Test
    public void anAdapterMadeWithoutArgumentsIsBuiltEmpty()
    {
        // The no-argument constructor leaves the adapter with no rows.
        assertEquals(0, new SlideCarAdapter().getCount());
    }

    @Test
    public void aSlidRowIsDeletedOnceConfirmed()
    {
        CarManageActivity manage = openList(3);
        // Deletes the third row, car 203; the default, 201, stays as it was.
        slideAndDelete(manage, 2);
        confirm();
        waitForToast("删除车辆成功");
        ListView list = (ListView) manage.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(State.find(cars, "MEMBERCARID", "203"));
        assertTrue(isDefault("201"));
    }

    @Test
    public void aCarWithAYearCardIsNotDeleted()
    {
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("USERID", "1");
        card.put("CPH", "京B67890");
        // A year card on car 202's plate makes its delete end in a toast, with no confirmation
        // dialog shown.
        card.put("PZYS", 3);
        server.state().list("yearCards").add(card);

        CarManageActivity manage = openList(3);
        slideAndDelete(manage, 1);
        waitForToast("此车已购买年卡，不能删除");
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertNotNull(State.find(cars, "MEMBERCARID", "202"));
    }

    @Test
    public void deletingTheDefaultCarMakesTheFirstRemainingOneTheDefault()
    {
        CarManageActivity manage = openList(3);
        // Deleting car 201, the default, makes 202 the default, and its row comes first and
        // ticked.
        slideAndDelete(manage, 0);
        confirm();
        waitFor(() -> "202".equals(SettingInfo.getInstance().getString("defaultCar", "")));
        ListView list = (ListView) manage.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(State.find(cars, "MEMBERCARID", "201"));
        assertTrue(isDefault("202"));
        assertTrue(((CheckBox) row(manage, 0).findViewById(R.id.checkIcon)).isChecked());
    }

    @Test
    public void aSixthCarIsRefused()
    {
        // Two copies of car 203 under new IDs bring the list to five cars, which is the limit.
        for (String id : new String[] { "204", "205" })
        {
            Map<String, Object> car = new LinkedHashMap<String, Object>(State.find(cars, "MEMBERCARID", "203"));
            car.put("MEMBERCARID", id);
            cars.add(car);
        }
        CarManageActivity manage = openList(5);
        click(manage.findViewById(R.id.addButton));
        waitForToast("每个用户最多添加5辆车");
        // The add button is refused by a toast and starts no screen.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }
}
