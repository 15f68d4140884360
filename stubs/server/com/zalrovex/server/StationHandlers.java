/*
 * The test replacement of the app's backend (stubs/server): stations, cities and appointments.
 */
package com.zalrovex.server;

import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.Services;
import com.zalrovex.constants.ShopService;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 检测站、城市、预约。
 * 数据键：cities {CITY, PINYIN, HOT}；stations {JCZID, CITY, JCZMC, DZ, LXDH, PATH, WD, JD, ISOPEN,
 * APPDATE（可预约天数）, DATESET（开放的时间段下标，"_" 连接）, CAPACITY（每个时间段可约车数）}；
 * appointments {LSH, USERID, STATUS（"0" 已预约待检测、"1" 已检测、"2" 已取消）, JCZID, JCZMC, DZ, LXDH, PATH,
 * APPDATE, DATESET, CHECKORDERID, YEARCARDID, COMBOTYPE}。
 * 可用服务读中心区的 services {USERID, ID, COMBOTYPE, YEARCARDNUM（剩余次数）…} 和
 * yearCards {USERID, YEARCARDID, CHECKCOUNT（剩余次数）, ALLCOUNT…}。
 */
public class StationHandlers
{
    /** getAllCheckStation 每个检测站答复的键 */
    private static final String[] STATION_KEYS = { "JCZID", "JCZMC", "DZ", "LXDH", "PATH", "WD", "JD", "ISOPEN", "APPDATE" };

    /** newQueryAppointments 每条预约答复的键 */
    private static final String[] APPOINTMENT_KEYS = { "LSH", "CHECKORDERID", "YEARCARDID", "COMBOTYPE", "JCZMC", "DZ", "LXDH", "PATH",
            "APPDATE", "DATESET" };

    public static void register(BackendServer server)
    {
        server.on(Services.SHOP_SERVICE, ShopService.GET_ALL_CHECK_STATION, StationHandlers::getAllCheckStation);
        server.on(Services.SHOP_SERVICE, ShopService.QUERY_CITYS, StationHandlers::getAllCity);
        server.on(Services.SHOP_SERVICE, ShopService.SEARCH_CITYS, StationHandlers::queryCityByNameOrLetter);
        server.on(Services.MEMBER_SERVICE, MemberService.IS_HAVE_ORDER_YEARCARD, StationHandlers::isHaveUsedCheckOrderOrYearCard);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_STATION_DETAIL, StationHandlers::getDetailByStationId);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_ORDER_YEARCARD, StationHandlers::queryUsedCheckOrderOrYearCard);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_CHECK_TIME_SET, StationHandlers::newGetCheckStationAvailableDateset);
        server.on(Services.MEMBER_SERVICE, MemberService.SAVE_APPOINTMENT_NEW, StationHandlers::newAppointment);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_APPOINTMENTS_NEW, StationHandlers::newQueryAppointments);
        server.on(Services.MEMBER_SERVICE, MemberService.CANCEL_APPOINTMENT_NEW, StationHandlers::newCancelAppointment);
    }

    /** 参数 city；答复 1_{"STATIONINFO":[{JCZID,JCZMC,DZ,LXDH,PATH,WD,JD,ISOPEN,APPDATE}]} */
    static String getAllCheckStation(State state, Map<String, String> params)
    {
        List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> station : State.findAll(state.list("stations"), "CITY", params.get("city")))
        {
            stations.add(State.pick(station, STATION_KEYS));
        }
        return Handler.ok(State.one("STATIONINFO", stations));
    }

    /** 无参数；答复 1_{"HOT":[{CITY}], "A":[{CITY}], ...}，字母为拼音首字母，只有有城市的字母 */
    static String getAllCity(State state, Map<String, String> params)
    {
        Map<String, List<Map<String, Object>>> groups = new TreeMap<String, List<Map<String, Object>>>();
        List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> city : state.list("cities"))
        {
            if (Boolean.TRUE.equals(city.get("HOT")))
            {
                hot.add(State.pick(city, "CITY"));
            }
            String letter = String.valueOf(city.get("PINYIN")).substring(0, 1).toUpperCase();
            groups.computeIfAbsent(letter, k -> new ArrayList<Map<String, Object>>()).add(State.pick(city, "CITY"));
        }
        if (!hot.isEmpty())
        {
            groups.put("HOT", hot);
        }
        return Handler.ok(groups);
    }

    /** 参数 query（城市名的一部分，或拼音开头，如 "b"、"bei"）；答复 1_{"CITYS":[{CITY}]} */
    static String queryCityByNameOrLetter(State state, Map<String, String> params)
    {
        String query = params.get("query") == null ? "" : params.get("query").toLowerCase();
        List<Map<String, Object>> citys = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> city : state.list("cities"))
        {
            if (String.valueOf(city.get("CITY")).contains(query) || String.valueOf(city.get("PINYIN")).startsWith(query))
            {
                citys.add(State.pick(city, "CITY"));
            }
        }
        return Handler.ok(State.one("CITYS", citys));
    }

    /** 参数 USERID；答复 1_{"ISHAVE": 有无可用的服务或年卡} */
    static String isHaveUsedCheckOrderOrYearCard(State state, Map<String, String> params)
    {
        return Handler.ok(State.one("ISHAVE", !usableServices(state, params.get("USERID")).isEmpty()));
    }

    /** 参数 JCZ；答复 1_{JCZMC,LXDH,DZ,APPDATE} */
    static String getDetailByStationId(State state, Map<String, String> params)
    {
        Map<String, Object> station = State.find(state.list("stations"), "JCZID", params.get("JCZ"));
        if (station == null)
        {
            return Handler.fail("检测站不存在");
        }
        return Handler.ok(State.pick(station, "JCZMC", "LXDH", "DZ", "APPDATE"));
    }

    /** 参数 USERID；答复 1_{"SERVICE":[服务行]}：剩余次数大于 0 的服务，及年卡（换成服务行的键，COMBOTYPE 0） */
    static String queryUsedCheckOrderOrYearCard(State state, Map<String, String> params)
    {
        return Handler.ok(State.one("SERVICE", usableServices(state, params.get("USERID"))));
    }

    /** 参数 JCZ、APPDATE（yyyy-MM-dd）；答复 1_{"DATESET":"0_2_5"}：该日未约满的时间段；日期不可约时为 "" */
    static String newGetCheckStationAvailableDateset(State state, Map<String, String> params)
    {
        Map<String, Object> station = State.find(state.list("stations"), "JCZID", params.get("JCZ"));
        if (station == null)
        {
            return Handler.fail("检测站不存在");
        }
        List<String> free = new ArrayList<String>();
        if (dateRefusal(station, params.get("APPDATE")) == null)
        {
            for (String slot : slots(station))
            {
                if (booked(state, station, params.get("APPDATE"), slot) < number(station.get("CAPACITY")))
                {
                    free.add(slot);
                }
            }
        }
        return Handler.ok(State.one("DATESET", String.join("_", free)));
    }

    /** 参数 USERID、condition（JSON {JCZ, APPDATE, DATESET, ID, COMBOTYPE}）；存一条预约，用去所选服务的一次，答复 1_<LSH> */
    static String newAppointment(State state, Map<String, String> params) throws Exception
    {
        JSONObject condition = new JSONObject(params.get("condition"));
        String userId = params.get("USERID");
        String date = condition.optString("APPDATE");
        String slot = condition.optString("DATESET");

        Map<String, Object> station = State.find(state.list("stations"), "JCZID", condition.optString("JCZ"));
        if (station == null || !Boolean.TRUE.equals(station.get("ISOPEN")))
        {
            return Handler.fail("该检测站暂不接受预约");
        }
        Map<String, Object> service = State.find(usableServices(state, userId), "ID", condition.optString("ID"));
        if (service == null)
        {
            return Handler.fail("请选择可用的服务");
        }
        String refusal = dateRefusal(station, date);
        if (refusal != null)
        {
            return Handler.fail(refusal);
        }
        if (!slots(station).contains(slot))
        {
            return Handler.fail("该时间段不接受预约");
        }
        if (booked(state, station, date, slot) >= number(station.get("CAPACITY")))
        {
            return Handler.fail("该时间段已约满，请选择其他时间段");
        }

        Map<String, Object> appointment = new LinkedHashMap<String, Object>();
        appointment.put("LSH", state.nextId());
        appointment.put("USERID", userId);
        appointment.put("STATUS", "0");
        appointment.put("JCZID", station.get("JCZID"));
        appointment.putAll(State.pick(station, "JCZMC", "DZ", "LXDH", "PATH"));
        appointment.put("APPDATE", date);
        appointment.put("DATESET", slot);
        appointment.put("CHECKORDERID", service.get("ID"));
        appointment.put("YEARCARDID", "0".equals(String.valueOf(service.get("COMBOTYPE"))) ? service.get("ID") : "");
        appointment.put("COMBOTYPE", String.valueOf(service.get("COMBOTYPE")));
        state.list("appointments").add(appointment);
        addUse(state, userId, service.get("ID"), service.get("COMBOTYPE"), -1);
        return Handler.ok(String.valueOf(appointment.get("LSH")));
    }

    /** 参数 USERID；答复 1_{"APPOINTMENTS":[该会员已预约待检测的预约]} */
    static String newQueryAppointments(State state, Map<String, String> params)
    {
        List<Map<String, Object>> appointments = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> appointment : State.findAll(state.list("appointments"), "USERID", params.get("USERID")))
        {
            if ("0".equals(appointment.get("STATUS")))
            {
                appointments.add(State.pick(appointment, APPOINTMENT_KEYS));
            }
        }
        return Handler.ok(State.one("APPOINTMENTS", appointments));
    }

    /** 参数 USERID、LSH、CHECKORDERID、YEARCARDID、COMBOTYPE；该会员已预约的那条改为已取消，所用服务还回一次，答复 1_s */
    static String newCancelAppointment(State state, Map<String, String> params)
    {
        for (Map<String, Object> appointment : State.findAll(state.list("appointments"), "LSH", params.get("LSH")))
        {
            if (String.valueOf(appointment.get("USERID")).equals(params.get("USERID")) && "0".equals(appointment.get("STATUS")))
            {
                appointment.put("STATUS", "2");
                String yearCardId = params.get("YEARCARDID");
                addUse(state, params.get("USERID"), yearCardId == null || yearCardId.isEmpty() ? params.get("CHECKORDERID") : yearCardId,
                        params.get("COMBOTYPE"), 1);
                return Handler.ok("s");
            }
        }
        return Handler.fail("没有这条预约");
    }

    /** 会员可用的服务（services 中可用且剩余次数大于 0 者）和年卡（yearCards 中可用且剩余次数大于 0 者，ID 不与服务重复），服务行的键 */
    private static List<Map<String, Object>> usableServices(State state, String userId)
    {
        List<Map<String, Object>> usable = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> service : State.findAll(state.list("services"), "USERID", userId))
        {
            if (usable(service) && number(service.get("YEARCARDNUM")) > 0)
            {
                usable.add(service);
            }
        }
        for (Map<String, Object> card : State.findAll(state.list("yearCards"), "USERID", userId))
        {
            if (usable(card) && number(card.get("CHECKCOUNT")) > 0 && State.find(usable, "ID", card.get("YEARCARDID")) == null)
            {
                Map<String, Object> service = new LinkedHashMap<String, Object>();
                service.put("ID", card.get("YEARCARDID"));
                service.put("COMBOTYPE", 0);
                service.put("CPH", card.get("CPH"));
                service.put("PZYS", card.get("PZYS"));
                service.put("YEARCARDNUM", card.get("CHECKCOUNT"));
                service.put("YEARCARDALLNUM", card.get("ALLCOUNT"));
                service.put("YS", card.get("YEARSTARTTIME"));
                service.put("YE", card.get("YEARENDTIME"));
                service.put("YEARWAY", card.get("YEARWAY"));
                service.put("ISTRANSFER", card.get("ISTRANSFER"));
                service.put("TRANSFERPHONE", card.get("TRANSFERPHONE"));
                service.put("TRANSFERTIME", card.get("TRANSFERTIME"));
                usable.add(service);
            }
        }
        return usable;
    }

    /** 会员的服务（services 的行）或年卡（COMBOTYPE 0 时 yearCards 的行）id 的剩余次数加 delta，先找服务，同 usableServices */
    private static void addUse(State state, String userId, Object id, Object comboType, int delta)
    {
        String key = "YEARCARDNUM";
        Map<String, Object> row = State.find(State.findAll(state.list("services"), "USERID", userId), "ID", id);
        if (row == null && "0".equals(String.valueOf(comboType)))
        {
            key = "CHECKCOUNT";
            row = State.find(State.findAll(state.list("yearCards"), "USERID", userId), "YEARCARDID", id);
        }
        if (row != null)
        {
            row.put(key, number(row.get(key)) + delta);
        }
    }

    /** 中心区的 STATUS：0 可用（1 过期或用完、2 分享中、3 已分享）；没有 STATUS 的行算可用 */
    private static boolean usable(Map<String, Object> row)
    {
        return row.get("STATUS") == null || "0".equals(String.valueOf(row.get("STATUS")));
    }

    /** 日期不可约的原因：已过、超出检测站的可预约天数（今天起 APPDATE 天内）或格式不对；可约时 null */
    private static String dateRefusal(Map<String, Object> station, String text)
    {
        LocalDate date;
        try
        {
            date = LocalDate.parse(text);
        }
        catch (DateTimeParseException | NullPointerException e)
        {
            return "预约日期不正确";
        }
        LocalDate today = LocalDate.now();
        if (date.isBefore(today))
        {
            return "预约日期已过";
        }
        if (date.isAfter(today.plusDays(number(station.get("APPDATE")))))
        {
            return "该日期尚未开放预约";
        }
        return null;
    }

    /** 检测站开放的时间段下标（MyConstants.APP_TIMES 的下标） */
    private static List<String> slots(Map<String, Object> station)
    {
        return Arrays.asList(String.valueOf(station.get("DATESET")).split("_"));
    }

    /** 该站该日该时间段已预约（未取消）的数量 */
    private static int booked(State state, Map<String, Object> station, String date, String slot)
    {
        int count = 0;
        for (Map<String, Object> appointment : State.findAll(state.list("appointments"), "JCZID", station.get("JCZID")))
        {
            if (!"2".equals(appointment.get("STATUS")) && String.valueOf(appointment.get("APPDATE")).equals(date)
                    && String.valueOf(appointment.get("DATESET")).equals(slot))
            {
                count++;
            }
        }
        return count;
    }

    private static int number(Object value)
    {
        try
        {
            return Integer.parseInt(String.valueOf(value).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

}
