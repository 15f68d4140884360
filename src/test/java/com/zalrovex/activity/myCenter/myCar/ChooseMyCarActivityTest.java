/*
 * Runs the car chooser against the test backend for the logged-in user, then checks the row it
 * hands back and the list MemberCarInfo loads from the same data. The chooser returns its result
 * as a serializable map under "CAR". MemberCarInfo is a singleton, so it is cleared and refreshed
 * here before its list is read.
 */
package com.zalrovex.activity.myCenter.myCar;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapItem;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.model.MemberCarInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking one of my cars that has a plate (车辆选择), and MemberCarInfo's list of the same cars. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMyCarActivityTest
{
    @Test
    public void theTappedCarIsReturnedAndMemberCarInfoLoadsTheSameList()
    {
        server();
        logIn("1", PHONE);
        // started for a result, with no extras, by the order and appointment screens
        ChooseMyCarActivity choose = Robolectric.buildActivity(ChooseMyCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseMyCarActivity.class)).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.listView);
        // the car without a plate (203) is not offered
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the second plated car, and tapping it finishes the chooser with that row's map
        // as the result.
        tapItem(list, 1);

        assertTrue(choose.isFinishing());
        Map<?, ?> car = (Map<?, ?>) shadowOf(choose).getResultIntent().getSerializableExtra("CAR");
        assertEquals("京B67890", car.get("CPH"));
        assertEquals("凯美瑞", car.get("CX"));

        // Clearing first means the size wait below can only pass on data this refresh brings in.
        // The first plated car is also taken as the default.
        MemberCarInfo.getInstance().clear();
        MemberCarInfo.getInstance().refreshData();
        waitFor(() -> MemberCarInfo.getInstance().getData().size() == 2);
        assertEquals("京A12345", MemberCarInfo.getInstance().getData().get(0).get("CPH"));
        assertEquals("京A12345", MemberCarInfo.getInstance().getDefaultCarInfo().getCarNum());
    }
}
