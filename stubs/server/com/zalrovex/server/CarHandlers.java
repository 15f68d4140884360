/*
 * The test replacement of the app's backend (stubs/server): the member's cars and the car catalogue.
 */
package com.zalrovex.server;

import com.zalrovex.constants.CarManagerService;
import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.Services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 我的车辆与车型库。
 * 数据：carBrands（PP 品牌、PATH 车标、LETTER 首字母、HOT 热门），carModels（每行一个款式：PP、CS 车系、CX 车型、
 * PL 排量、SCNF 生产年份、WSCX 款式），cars（会员的车：MEMBERCARID、USERID、PP、PATH、CS、CX、PL、SCNF、WSCX、
 * CPH 车牌号、PZYS 车牌颜色序号（-1 未设）、ENGINENUMBER、ISSHOW 默认车）。
 * 年卡与车的绑定：yearCards 中 CPH、PZYS 与车相同的一行（年卡列表也按这两个键显示所绑的车）。
 */
public class CarHandlers
{
    /** queryCarInfoDes 答复的键（CarInfoActivity 只读这些） */
    private static final String[] CAR_INFO_KEYS = { "CPH", "PZYS", "PATH", "CS", "CX", "PL", "SCNF", "WSCX", "ENGINENUMBER", "MEMBERCARID", "PP" };

    /** 车辆档案里可改的键（updateCarInfo） */
    private static final String[] EDITABLE_KEYS = { "CPH", "PZYS", "PL", "SCNF", "WSCX", "ENGINENUMBER" };

    public static void register(BackendServer server)
    {
        String car = Services.CAR_MANAGER_SERVICE;
        server.on(car, CarManagerService.QUERY_CAR_INFOS, CarHandlers::queryCarInfos);
        server.on(car, CarManagerService.QUERY_CAR_INFO_DES, CarHandlers::queryCarInfoDes);
        server.on(car, CarManagerService.UPDATE_CAR_INFO, CarHandlers::updateCarInfo);
        server.on(car, CarManagerService.SET_CAR_INFO_TO_SHOW, CarHandlers::setCarInfoToShow);
        server.on(car, CarManagerService.DELETE_CAR_INFOS, CarHandlers::deleteCarInfos);
        server.on(car, CarManagerService.ADD_CAR_INFO, CarHandlers::addCarInfo);
        server.on(car, CarManagerService.QUERY_CAR_PPS, CarHandlers::queryCarPPs);
        server.on(car, CarManagerService.QUERY_CS_AND_CXS_BY_PP, CarHandlers::queryCSAndCXSByPP);
        server.on(car, CarManagerService.QUERY_PLS_BY_CS_CX, CarHandlers::queryPLSByCSAndCX);
        server.on(car, CarManagerService.QUERY_SCNF_BY_CS_CX_PL, CarHandlers::querySCNFByCSAndCXAndPL);
        server.on(car, CarManagerService.QUERY_WSCX_BY_CS_CX_PL_SCNF, CarHandlers::queryWSCXSByCSAndCXAndPLAndSCNF);
        server.on(car, CarManagerService.QUERY_SEARCH_CAR_PP, CarHandlers::queryCarPPInfos);
        server.on(Services.MEMBER_SERVICE, MemberService.CAR_IS_YEAR_CARD, CarHandlers::carIsYearCard);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_CARS_NUM_COLOR, CarHandlers::queryAllCarNumberNotNULL);
    }

    /** 参数 USERID；答复 1_{"CARS":[{MEMBERCARID,PATH,CS,CX,PL,SCNF,ISSHOW,ISYEARCARD}]} */
    static String queryCarInfos(State state, Map<String, String> params)
    {
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : State.findAll(state.list("cars"), "USERID", params.get("USERID")))
        {
            Map<String, Object> car = State.pick(row, "MEMBERCARID", "PATH", "CS", "CX", "PL", "SCNF", "ISSHOW");
            car.put("ISYEARCARD", hasYearCard(state, row.get("CPH"), row.get("PZYS")));
            cars.add(car);
        }
        return Handler.ok(State.one("CARS", cars));
    }

    /** 参数 MEMBERCARID（不带 USERID）；答复 1_{CPH,PZYS,PATH,CS,CX,PL,SCNF,WSCX,ENGINENUMBER,MEMBERCARID,PP} */
    static String queryCarInfoDes(State state, Map<String, String> params)
    {
        Map<String, Object> row = State.find(state.list("cars"), "MEMBERCARID", params.get("MEMBERCARID"));
        if (row == null)
        {
            return Handler.fail("车辆不存在");
        }
        return Handler.ok(State.pick(row, CAR_INFO_KEYS));
    }

    /** 参数 carinfo（车辆档案的 JSON）、MEMBERCARID、USERID；答复 1_s */
    static String updateCarInfo(State state, Map<String, String> params) throws Exception
    {
        Map<String, Object> row = memberCar(state, params);
        if (row == null)
        {
            return Handler.fail("车辆不存在");
        }
        JSONObject carInfo = new JSONObject(params.get("carinfo"));
        for (String key : EDITABLE_KEYS)
        {
            if (carInfo.has(key))
            {
                row.put(key, key.equals("PZYS") ? (Object) Integer.valueOf(carInfo.getString(key)) : carInfo.getString(key));
            }
        }
        return Handler.ok("s");
    }

    /** 参数 MEMBERCARID、USERID：这辆车成为默认车（ISSHOW），其余的不再是；答复 1_s */
    static String setCarInfoToShow(State state, Map<String, String> params)
    {
        Map<String, Object> row = memberCar(state, params);
        if (row == null)
        {
            return Handler.fail("车辆不存在");
        }
        makeDefault(state, row);
        return Handler.ok("s");
    }

    /** 参数 MEMBERCARID、USERID；绑了年卡的车不能删；答复 1_s */
    static String deleteCarInfos(State state, Map<String, String> params)
    {
        Map<String, Object> row = memberCar(state, params);
        if (row == null)
        {
            return Handler.fail("车辆不存在");
        }
        if (hasYearCard(state, row.get("CPH"), row.get("PZYS")))
        {
            return Handler.fail("此车已购买年卡，不能删除");
        }
        state.list("cars").remove(row);
        return Handler.ok("s");
    }

    /** 参数 carinfo（{PATH,PL,SCNF,WSCX,CS,CX,PP}）、USERID：新车成为默认车；答复 1_<MEMBERCARID> */
    static String addCarInfo(State state, Map<String, String> params) throws Exception
    {
        JSONObject carInfo = new JSONObject(params.get("carinfo"));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MEMBERCARID", state.nextId());
        row.put("USERID", params.get("USERID"));
        for (String key : new String[] { "PP", "PATH", "CS", "CX", "PL", "SCNF", "WSCX" })
        {
            row.put(key, carInfo.optString(key, ""));
        }
        row.put("CPH", "");
        row.put("PZYS", -1);
        row.put("ENGINENUMBER", "");
        state.list("cars").add(row);
        makeDefault(state, row);
        return Handler.ok(String.valueOf(row.get("MEMBERCARID")));
    }

    /** 参数无（USERID）；答复 1_{"HOT":[{PP,PATH}],"A":[...],...}，只有有品牌的字母 */
    static String queryCarPPs(State state, Map<String, String> params)
    {
        List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
        Map<String, Object> letters = new TreeMap<String, Object>();
        for (Map<String, Object> brand : state.list("carBrands"))
        {
            Map<String, Object> item = State.pick(brand, "PP", "PATH");
            if (Boolean.TRUE.equals(brand.get("HOT")))
            {
                hot.add(item);
            }
            String letter = String.valueOf(brand.get("LETTER"));
            if (!letters.containsKey(letter))
            {
                letters.put(letter, new ArrayList<Map<String, Object>>());
            }
            rows(letters.get(letter)).add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (!hot.isEmpty())
        {
            answer.put("HOT", hot);
        }
        answer.putAll(letters);
        return Handler.ok(answer);
    }

    /** 参数 PP；答复 1_{"<车系>":[{CX}],...} */
    static String queryCSAndCXSByPP(State state, Map<String, String> params)
    {
        Map<String, Object> series = new LinkedHashMap<String, Object>();
        for (Map<String, Object> model : models(state, params, "PP"))
        {
            String cs = String.valueOf(model.get("CS"));
            if (!series.containsKey(cs))
            {
                series.put(cs, new ArrayList<Map<String, Object>>());
            }
            addDistinct(rows(series.get(cs)), "CX", model.get("CX"));
        }
        return Handler.ok(series);
    }

    /** 参数 PP、CS、CX；答复 1_{"PLS":[{PL}]} */
    static String queryPLSByCSAndCX(State state, Map<String, String> params)
    {
        return Handler.ok(State.one("PLS", distinct(models(state, params, "PP", "CS", "CX"), "PL")));
    }

    /** 参数 PP、CS、CX、PL；答复 1_{"SCNFS":[{SCNF}]} */
    static String querySCNFByCSAndCXAndPL(State state, Map<String, String> params)
    {
        return Handler.ok(State.one("SCNFS", distinct(models(state, params, "PP", "CS", "CX", "PL"), "SCNF")));
    }

    /** 参数 PP、CS、CX、PL、SCNF；答复 1_{"WSCXS":[{WSCX}]} */
    static String queryWSCXSByCSAndCXAndPLAndSCNF(State state, Map<String, String> params)
    {
        return Handler.ok(State.one("WSCXS", distinct(models(state, params, "PP", "CS", "CX", "PL", "SCNF"), "WSCX")));
    }

    /** 参数 PP（搜索文字）；品牌、车系或车型含此文字的车型；答复 1_{"PP":[{PATH,PP,CS,CX}]} */
    static String queryCarPPInfos(State state, Map<String, String> params)
    {
        String text = String.valueOf(params.get("PP")).trim();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> model : state.list("carModels"))
        {
            String name = model.get("PP") + " " + model.get("CS") + " " + model.get("CX");
            if (text.length() > 0 && name.contains(text))
            {
                Map<String, Object> item = State.pick(model, "PP", "CS", "CX");
                Map<String, Object> brand = State.find(state.list("carBrands"), "PP", model.get("PP"));
                item.put("PATH", brand == null ? "" : brand.get("PATH"));
                if (!found.contains(item))
                {
                    found.add(item);
                }
            }
        }
        return Handler.ok(State.one("PP", found));
    }

    /** 参数 CPH、PZYS、USERID；答复 1_true / 1_false */
    static String carIsYearCard(State state, Map<String, String> params)
    {
        return Handler.ok(String.valueOf(hasYearCard(state, params.get("CPH"), params.get("PZYS"))));
    }

    /** 参数 USERID；有车牌号的车；答复 1_{"CARNUBERS":[{MEMBERCARID,CPH,PZYS,PATH,CS,CX,PL,SCNF,ISSHOW}]} */
    static String queryAllCarNumberNotNULL(State state, Map<String, String> params)
    {
        List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : State.findAll(state.list("cars"), "USERID", params.get("USERID")))
        {
            if (!String.valueOf(row.get("CPH")).isEmpty())
            {
                cars.add(State.pick(row, "MEMBERCARID", "CPH", "PZYS", "PATH", "CS", "CX", "PL", "SCNF", "ISSHOW"));
            }
        }
        return Handler.ok(State.one("CARNUBERS", cars));
    }

    /** 请求里 USERID 名下的 MEMBERCARID 车，没有则 null */
    private static Map<String, Object> memberCar(State state, Map<String, String> params)
    {
        Map<String, Object> row = State.find(state.list("cars"), "MEMBERCARID", params.get("MEMBERCARID"));
        return row != null && String.valueOf(row.get("USERID")).equals(params.get("USERID")) ? row : null;
    }

    private static void makeDefault(State state, Map<String, Object> car)
    {
        for (Map<String, Object> row : State.findAll(state.list("cars"), "USERID", car.get("USERID")))
        {
            row.put("ISSHOW", row == car);
        }
    }

    /** 有车牌号且 yearCards 中有同车牌号、同车牌颜色的年卡 */
    private static boolean hasYearCard(State state, Object cph, Object pzys)
    {
        if (cph == null || String.valueOf(cph).isEmpty())
        {
            return false;
        }
        for (Map<String, Object> card : State.findAll(state.list("yearCards"), "CPH", cph))
        {
            if (String.valueOf(card.get("PZYS")).equals(String.valueOf(pzys)))
            {
                return true;
            }
        }
        return false;
    }

    /** carModels 中各键与请求参数相同的行 */
    private static List<Map<String, Object>> models(State state, Map<String, String> params, String... keys)
    {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(state.list("carModels"));
        for (String key : keys)
        {
            rows = State.findAll(rows, key, params.get(key));
        }
        return rows;
    }

    /** 各行 key 的值，去重，每个为 {key: 值} */
    private static List<Map<String, Object>> distinct(List<Map<String, Object>> rows, String key)
    {
        List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows)
        {
            addDistinct(values, key, row.get(key));
        }
        return values;
    }

    private static void addDistinct(List<Map<String, Object>> values, String key, Object value)
    {
        Map<String, Object> item = State.one(key, value);
        if (!values.contains(item))
        {
            values.add(item);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Object list)
    {
        return (List<Map<String, Object>>) list;
    }
}
