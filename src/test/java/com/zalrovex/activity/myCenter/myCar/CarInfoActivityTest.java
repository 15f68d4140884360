/*
 * Robolectric tests of the car file screen, CarInfoActivity: it opens on the default car, its year
 * is changed through the car chooser, its plate and engine number are changed on their own
 * screens, and a plate colour change is refused while a year card is bound to the plate. setUp
 * logs member "1" in, empties the year cards and stores "201" as the default car. Each child
 * screen is built from the intent that the car file started, and its result is handed back by hand
 * with receiveResult. Values that are saved are checked in the server's "cars" list through
 * car(id).
 */
package com.zalrovex.activity.myCenter.myCar;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapItem;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.main.MainActivity;
import com.zalrovex.activity.other.carChoose.CarChooseDetailDataActivity;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The car file (爱车档案): the default car, and its year, plate and engine number changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoActivityTest
{
    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
        // the year cards bound here are each test's own
        server.state().list("yearCards").clear();
        // the default car as the car list (CarManageActivity) keeps it
        SettingInfo.getInstance().addString(RuntimeEnvironment.getApplication(), "defaultCar", "201");
    }

    /**
     * Package-visible and static, so that CarManageActivityTest imports it.
     */
    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The car file as the home page's car panel opens it, once the default car has arrived */
    private CarInfoActivity openCarFile()
    {
        // An empty MEMBERCARID makes the screen load the default car; the wait ends once that
        // car's plate is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarInfoActivity.class).putExtra("MEMBERCARID", "");
        CarInfoActivity activity = Robolectric.buildActivity(CarInfoActivity.class, intent).setup().get();
        waitFor(() -> text(activity, R.id.carNumber).equals("京A12345"));
        return activity;
    }

    private Map<String, Object> car(String id)
    {
        return State.find(server.state().list("cars"), "MEMBERCARID", id);
    }

    @Test
    public void homeCarPanelOpensTheDefaultCarAndAnotherYearIsSaved()
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.mycarManagerLayout));
        // The car file is built from the intent that the home page's car panel started.
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(info, R.id.carNumber).equals("京A12345"));
        assertEquals("一汽-大众 ━ 速腾", text(info, R.id.carBrandName));
        assertEquals("蓝色", text(info, R.id.carPlateColor));
        assertEquals("2015", text(info, R.id.SCNFview));

        // the year row opens the chooser at its step (2), for the car's displacement
        click(info.findViewById(R.id.SCNFlayout));
        Intent step = shadowOf(info).getNextStartedActivity();
        // POSITION 2 is the chooser step for the displacement.
        assertEquals(2, step.getIntExtra("POSITION", 0));
        CarChooseDetailDataActivity detail = Robolectric.buildActivity(CarChooseDetailDataActivity.class, step).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.listView);
        // The displacement step lists two rows; tapping the second narrows the list to one model.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tapItem(list, 1);
        waitFor(() -> list.getAdapter().getCount() == 1
                && "2016款 1.6L 自动时尚型".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("WSCX")));
        tapItem(list, 0);
        // Picking the model finishes the chooser with its result set.
        assertTrue(detail.isFinishing());

        shadowOf(info).receiveResult(step, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> text(info, R.id.SCNFview).equals("2016"));
        assertEquals("2016", car("201").get("SCNF"));
        // The new year and the model name are both saved on car 201.
        assertEquals("2016款 1.6L 自动时尚型", car("201").get("WSCX"));
    }

    @Test
    public void aNewPlateIsSavedAndMemberCarInfoFollows()
    {
        CarInfoActivity info = openCarFile();
        click(info.findViewById(R.id.carNumber));
        // The plate screen starts only after a delay, so the test waits for it.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent change = shadowOf(info).getNextStartedActivity();
        CarNumberChangeActivity number = Robolectric.buildActivity(CarNumberChangeActivity.class, change).setup().get();
        ((EditText) number.findViewById(R.id.carNumber)).setText("京a 54321");
        click(number.findViewById(R.id.headRightImage));
        waitFor(number::isFinishing);

        shadowOf(info).receiveResult(change, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        waitFor(() -> text(info, R.id.carNumber).equals("京A54321"));
        assertEquals("京A54321", car("201").get("CPH"));
        // The shared MemberCarInfo list is refreshed, with the new plate on its first entry.
        waitFor(() -> MemberCarInfo.getInstance().getData().size() == 2
                && "京A54321".equals(MemberCarInfo.getInstance().getData().get(0).get("CPH")));
    }

    @Test
    public void thePlateOfACarWithAYearCardIsRefusedByADialog()
    {
        // A year card on car 201's plate makes a tap on the plate colour show the refusal and
        // start no screen.
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("USERID", "1");
        card.put("CPH", "京A12345");
        card.put("PZYS", 0);
        server.state().list("yearCards").add(card);

        CarInfoActivity info = openCarFile();
        click(info.findViewById(R.id.carPlateColor));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageView) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString().startsWith("此车辆已经购买了年卡"));
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void theEngineNumberIsSavedAndLeavingWithoutOneAsksFirst()
    {
        CarInfoActivity info = openCarFile();
        // plate and colour are there, the engine number is not: back asks before leaving
        click(info.findViewById(R.id.headLeftImage));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.messageView)).getText().toString().contains("发动机号"));
        assertFalse(info.isFinishing());
        ask.dismiss();
        // so does the back key, which leaves the screen open
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        click(info.findViewById(R.id.carEngineNumber));
        Intent change = shadowOf(info).getNextStartedActivity();
        CarEngineNumberChangeActivity engine = Robolectric.buildActivity(CarEngineNumberChangeActivity.class, change).setup().get();
        ((EditText) engine.findViewById(R.id.carNumber)).setText(" EA211-998877 ");
        click(engine.findViewById(R.id.headRightImage));
        assertTrue(engine.isFinishing());

        shadowOf(info).receiveResult(change, shadowOf(engine).getResultCode(), shadowOf(engine).getResultIntent());
        waitFor(() -> text(info, R.id.carEngineNumber).equals("EA211-998877"));
        assertEquals("EA211-998877", car("201").get("ENGINENUMBER"));
        // Once an engine number is saved, back closes the screen without asking.
        click(info.findViewById(R.id.headLeftImage));
        assertTrue(info.isFinishing());
    }
}
