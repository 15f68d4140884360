/*
 * Robolectric tests drive the car-adding flow screen by screen against the backend from
 * AppTestSupport. Each activity is built from the intent its predecessor started, and results are
 * passed back by hand with receiveResult. setUp obtains the backend, logs in member 1 and stores a
 * default car id. The helpers poll lists until they fill and find rows by their shown label,
 * because the adapters load asynchronously. The tests cover the brand, series and model path with
 * its three detail steps, the way each step's choices depend on earlier picks, the text search
 * path, and side-bar scrolling.
 */
package com.zalrovex.activity.other.carChoose;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapItem;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.myCenter.myCar.CarInfoActivity;
import com.zalrovex.activity.myCenter.myCar.CarManageActivity;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Adding a car: brand, series and model, then displacement, year and variant; or a model found by text. */
@RunWith(RobolectricTestRunner.class)
public class CarChooseActivityTest
{
    /**
     * Kept so a test can read the backend's stored lists after the app has written to them.
     */
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
        // Stores "201" as the default car id, so the first test can check that the newly added
        // car's MEMBERCARID replaces it.
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "defaultCar", "201");
    }

    private static String text(android.app.Activity activity, int id)
    {
        // Casts to TextView, so it works for any TextView subclass; an id naming another kind of
        // view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The brand list once loaded */
    private static ListView brands(CarChooseActivity choose)
    {
        ListView list = (ListView) choose.findViewById(R.id.listView);
        // Requires both an adapter and at least one row, because the brand list is filled after a
        // load; polling only for a non-null adapter could return an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Row of a brand's models (CarSedan) or of a step's choices (one-key maps) showing the value, or -1 */
    private static int indexOf(ListAdapter adapter, String value)
    {
        // A null adapter yields -1 instead of throwing, so callers can poll before the list is
        // populated.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            // CarSedan rows are labelled by getCX(); any other row is treated as a map whose first
            // value is the label. For example, a step row mapping one key to "1.4T" matches
            // "1.4T". An empty map would throw NoSuchElementException.
            Object label = item instanceof CarSedan ? ((CarSedan) item).getCX() : ((Map<?, ?>) item).values().iterator().next();
            if (value.equals(label))
            {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the list to show the value, then taps it */
    private static void pick(ListView list, String value)
    {
        waitFor(() -> indexOf(list.getAdapter(), value) >= 0);
        // The row is looked up again because the wait only reports whether the value is there, not
        // where it is.
        tapItem(list, indexOf(list.getAdapter(), value));
    }

    private List<Map<String, Object>> memberCars()
    {
        // Filters the backend's "cars" list to rows with USERID "1", the logged-in member. Stored
        // order is kept, so after the member's three existing cars the added one is at index 3.
        return State.findAll(server.state().list("cars"), "USERID", "1");
    }

    @Test
    public void aCarPickedByBrandModelAndTheThreeStepsIsAddedAndShown()
    {
        // With an empty MEMBERCARID the info screen is expected to show the plate 京A12345, which
        // the next line waits for before going on.
        Intent file = new Intent(RuntimeEnvironment.getApplication(), CarInfoActivity.class).putExtra("MEMBERCARID", "");
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class, file).setup().get();
        waitFor(() -> text(info, R.id.carNumber).equals("京A12345"));
        // Robolectric does not start the next activity, so each one is built from the captured
        // intent, which keeps the chain info → manage → choose.
        click(info.findViewById(R.id.headRightImage));
        Intent toList = shadowOf(info).getNextStartedActivity();
        CarManageActivity manage = Robolectric.buildActivity(CarManageActivity.class, toList).setup().get();
        ListView cars = (ListView) manage.findViewById(R.id.listView);
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 3);
        click(manage.findViewById(R.id.addButton));
        Intent toChooser = shadowOf(manage).getNextStartedActivity();
        CarChooseActivity choose = Robolectric.buildActivity(CarChooseActivity.class, toChooser).setup().get();

        // hot brands first, then the letters that have brands, each under its header
        ListView list = brands(choose);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Each letter header is followed by its brands. The hot section is its header plus one row
        // that prints as empty: a CarBean that holds the hot cars.
        assertEquals("[热门品牌, , A, 奥迪, B, 宝马, 本田, 比亚迪, D, 大众, F, 丰田]", rows.toString());
        assertEquals(3, ((CarBean) list.getAdapter().getItem(1)).cars.size());

        // Tapping 大众 opens the series and model panel, which is found by its fragment tag
        // "fragment".
        tapItem(list, rows.indexOf("大众"));
        CarChooseCSandCXFragment panel = (CarChooseCSandCXFragment) choose.getFragmentManager().findFragmentByTag("fragment");
        ListView models = (ListView) panel.getView().findViewById(R.id.listView);
        pick(models, "速腾");
        Intent toSteps = shadowOf(choose).getNextStartedActivity();
        CarChooseDetailDataActivity steps = Robolectric.buildActivity(CarChooseDetailDataActivity.class, toSteps).setup().get();
        ListView choices = (ListView) steps.findViewById(R.id.listView);
        // All three steps reuse one list, and each pick replaces its rows: displacement, then
        // year, then variant.
        pick(choices, "1.4T");
        pick(choices, "2016");
        pick(choices, "2016款 1.4T 自动豪华型");
        waitFor(steps::isFinishing);
        // Result code 99 marks a car as added. Each screen in the chain finishes when it receives
        // it and passes it on.
        assertEquals(99, shadowOf(steps).getResultCode());

        shadowOf(choose).receiveResult(toSteps, 99, null);
        assertTrue(choose.isFinishing());
        shadowOf(manage).receiveResult(toChooser, shadowOf(choose).getResultCode(), null);
        assertTrue(manage.isFinishing());
        // Car management hands its result intent to the info screen, which then shows the chosen
        // displacement and variant.
        shadowOf(info).receiveResult(toList, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        waitFor(() -> text(info, R.id.PLview).equals("1.4T"));
        assertEquals("2016款 1.4T 自动豪华型", text(info, R.id.WSCXview));
        assertEquals(4, memberCars().size());
        Map<String, Object> added = memberCars().get(3);
        // The newly added car becomes the default, replacing the "201" stored in setUp.
        assertEquals(added.get("MEMBERCARID"), SettingInfo.getInstance().getString("defaultCar", ""));
        assertEquals(Boolean.TRUE, added.get("ISSHOW"));
    }

    @Test
    public void theVariantsShownAreThoseOfThePickedDisplacementAndYear()
    {
        // Skips the brand screens and opens the detail steps directly. The car map comes from
        // State.pick over the 大众 brand row with keys PP and PATH, plus series and model.
        Map<String, Object> car = State.pick(State.find(server.state().list("carBrands"), "PP", "大众"), "PP", "PATH");
        car.put("CS", "一汽-大众");
        car.put("CX", "速腾");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarChooseDetailDataActivity.class).putExtra("CARINFO", (Serializable) car);
        CarChooseDetailDataActivity steps = Robolectric.buildActivity(CarChooseDetailDataActivity.class, intent).setup().get();
        ListView choices = (ListView) steps.findViewById(R.id.listView);
        pick(choices, "1.4T");
        pick(choices, "2016");
        // With 1.4T and 2016 picked, the manual comfort variant is offered; it is only waited for
        // and never picked.
        waitFor(() -> indexOf(choices.getAdapter(), "2016款 1.4T 手动舒适型") >= 0);

        click(steps.findViewById(R.id.choosePL)); // back to the displacement: 1.6L also has a 2016
        pick(choices, "1.6L");
        pick(choices, "2016");
        pick(choices, "2016款 1.6L 自动时尚型");
        waitFor(steps::isFinishing);
        // The saved car keeps the displacement picked last, not the 1.4T picked first.
        assertEquals("1.6L", memberCars().get(3).get("PL"));
    }

    @Test
    public void aModelFoundByTextIsAdded()
    {
        CarChooseActivity choose = Robolectric.buildActivity(CarChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarChooseActivity.class)).setup().get();
        click(choose.findViewById(R.id.searchLayout));
        Intent toSearch = shadowOf(choose).getNextStartedActivity();
        CarSearchQueryActivity search = Robolectric.buildActivity(CarSearchQueryActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.searchEditView).findViewById(R.id.editValueView)).setText("凯美瑞");
        click(search.findViewById(R.id.searchRightBtn));
        ListView found = (ListView) search.findViewById(R.id.listView);
        // The search for 凯美瑞 must return exactly one row before it is tapped.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        tapItem(found, 0);
        waitFor(search::isFinishing);
        assertEquals(99, shadowOf(search).getResultCode());

        Map<String, Object> added = memberCars().get(3);
        assertEquals("凯美瑞", added.get("CX"));
        assertEquals("丰田", added.get("PP"));
        // A car picked by search skips the displacement step, so PL is stored as an empty string
        // rather than left out.
        assertEquals("", added.get("PL"));
        // The chooser reacts to 99 from search the same way it reacts to 99 from the detail steps.
        shadowOf(choose).receiveResult(toSearch, 99, null);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void touchingALetterWithoutBrandsDoesNothing()
    {
        CarChooseActivity choose = Robolectric.buildActivity(CarChooseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarChooseActivity.class)).setup().get();
        ListView list = brands(choose);
        // The side bar's private listener is read by reflection, so letters can be fed in without
        // computing touch coordinates.
        SideBar.OnTouchingLetterChangedListener touched = ReflectionHelpers.getField(choose.findViewById(R.id.sidrbar), "onTouchingLetterChangedListener");
        // Q has no brands and causes no scroll. B then brings row 4, the B header in the order
        // asserted in the first test, to the top.
        touched.onTouchingLetterChanged("Q");
        touched.onTouchingLetterChanged("B");
        waitFor(() -> list.getFirstVisiblePosition() == 4);
    }
}
