/*
 * Calls the server's appointment endpoints directly through StationScreens.call, with the same
 * parameters the booking screen and the list send. Replies are raw strings: a "1_" prefix with a
 * payload on success, "0_" with a message on refusal. The tests cover slot capacity, one-use
 * services, past dates, the booking window, and that only the owner can cancel, which frees the
 * slot.
 */
package com.zalrovex.activity.station;

import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.activity.station.StationScreens.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrovex.AppTestSupport;
import com.zalrovex.server.BackendServer;
import com.zalrovex.server.State;
import com.zalrovex.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's appointment rules, asked as the booking screen and the list ask them. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRulesTest
{
    /**
     * A combo with a single use, so a second booking with it is refused.
     */
    private static final String COMBO = "SV20260100000002";

    private static final String YEAR_CARD = "YC20260100000001";

    private BackendServer server;

    @Before
    public void setUp()
    {
        server = server();
        AppTestSupport.logIn("1", AppTestSupport.PHONE);
    }

    /**
     * A day offset from today, formatted the way the server reads APPDATE.
     */
    private static String day(int fromToday)
    {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** The free slots of 东城 (one car a slot, bookable 3 days ahead) on a day. */
    private static String freeSlots(String date)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("JCZ", "1001");
        params.put("APPDATE", date);
        return call("newGetCheckStationAvailableDateset", params);
    }

    private static String book(String service, String date, int slot)
    {
        Map<String, String> params = new HashMap<String, String>();
        // DATESET is sent as a bare number and the other fields as strings. COMBOTYPE is "1" for
        // both the combo and the year card.
        params.put("condition", "{\"JCZ\":\"1001\",\"APPDATE\":\"" + date + "\",\"DATESET\":" + slot + ",\"ID\":\"" + service + "\",\"COMBOTYPE\":\"1\"}");
        return call("newAppointment", params);
    }

    private static String cancel(String lsh)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("LSH", lsh);
        return call("newCancelAppointment", params);
    }

    private static String mine()
    {
        return call("newQueryAppointments", new HashMap<String, String>());
    }

    @Test
    public void aFullSlotAUsedUpServiceAPastDateAndADateNotYetOpenAreRefused()
    {
        // Slot 3 is never offered at 东城, even when no slot is booked.
        assertEquals("1_{\"DATESET\":\"0_1_2_4_5_6\"}", freeSlots(day(1)));
        assertTrue(book(COMBO, day(1), 0).startsWith("1_"));
        assertEquals("0_请选择可用的服务", book(COMBO, day(2), 0)); // its one use is taken
        // Slot 0 drops out after one booking, because each slot takes one car.
        assertEquals("1_{\"DATESET\":\"1_2_4_5_6\"}", freeSlots(day(1)));
        assertEquals("0_该时间段已约满，请选择其他时间段", book(YEAR_CARD, day(1), 0));

        // A past day returns an empty slot list rather than an error; booking on it is refused
        // with its own message.
        assertEquals("1_{\"DATESET\":\"\"}", freeSlots(day(-1)));
        assertEquals("0_预约日期已过", book(YEAR_CARD, day(-1), 1));
        // The window is three days ahead, so day 3 is accepted and day 4 is not yet open.
        assertEquals("0_该日期尚未开放预约", book(YEAR_CARD, day(4), 1));
        assertTrue(book(YEAR_CARD, day(3), 1).startsWith("1_"));
    }

    @Test
    public void onlyTheOwnerCancelsAndTheSlotIsFreedAgain()
    {
        // getContent takes the payload after the prefix, here the new booking's LSH.
        String lsh = StringUtil.getContent(book(COMBO, day(1), 0));
        assertTrue(mine().contains(lsh));

        // Another member sees no appointments and cannot cancel this one.
        AppTestSupport.logIn("2", "13900000002");
        assertEquals("1_{\"APPOINTMENTS\":[]}", mine());
        assertEquals("0_没有这条预约", cancel(lsh));

        AppTestSupport.logIn("1", AppTestSupport.PHONE);
        assertEquals("1_s", cancel(lsh));
        assertFalse(mine().contains(lsh));
        // A cancelled booking stays stored with STATUS "2" instead of being removed, and no longer
        // takes up its slot.
        assertEquals("2", State.find(server.state().list("appointments"), "LSH", lsh).get("STATUS"));
        assertEquals("1_{\"DATESET\":\"0_1_2_4_5_6\"}", freeSlots(day(1)));
    }
}
