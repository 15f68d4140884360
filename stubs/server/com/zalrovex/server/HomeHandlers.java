/*
 * The test replacement of the app's backend (stubs/server): home page: combos, check items, invitations, the blue-sky prize.
 */
package com.zalrovex.server;

import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.Services;
import com.zalrovex.constants.ShopService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：套餐（普通与限量）、套餐内的体检项目、单个体检项目、推荐有奖（邀请的会员、推荐链接）、蓝天贡献奖（中奖期数、中奖名单、我的奖励）、
 * 抽奖（会员行 LOTTERYCOUNT 为剩余次数，奖池 lotteryPrizes 的行 LEVEL 依次抽出）。
 * 套餐行 ISLIMIT 为 true 的是限量/限时套餐，ITEMS 为其体检项目编号；奖励行 WAY 为 1 是超低排放（绿色）奖，0 是维修减排奖，
 * PRIZEDATE 带 "-" 是月奖（yyyy-MM），否则是年奖（yyyy）。
 */
public class HomeHandlers
{
    /** 普通套餐与限量套餐共有的键 */
    private static final String[] COMBO_KEYS = { "COMBOITEMSID", "COMBONAME", "COMBOTYPE", "CHECKFEE", "DISCOUNT", "CHECKITEMPICTURE", "NEWINTERVAL", "USENUM" };

    /** 限量套餐另有的键 */
    private static final String[] LIMIT_KEYS = { "PERSONBUYNUM", "TOTAL", "SELLNUM", "ISLIMITDATE", "ENDTIME" };

    /** 被邀请会员列表的键 */
    private static final String[] MEMBER_KEYS = { "HEADPICTURE", "GRADE", "PHONE", "REGISTERDATE", "CARDNUM" };

    public static void register(BackendServer server)
    {
        server.on(Services.SHOP_SERVICE, ShopService.GET_SHOP_COMBO_ITEMS_NEW, HomeHandlers::getShopComboItemsNew);
        server.on(Services.SHOP_SERVICE, ShopService.IS_CAN_BUY_COMBO_ITEM, HomeHandlers::isCanBuyComboItems);
        server.on(Services.SHOP_SERVICE, ShopService.GET_COMBO_ITEMS_LIST, HomeHandlers::getComboItemsList);
        server.on(Services.SHOP_SERVICE, ShopService.GET_CHECK_ITEM_INFO_BY_ID, HomeHandlers::queryCheckItemInforById);
        server.on(Services.SHOP_SERVICE, ShopService.GET_ALL_PRIZE_DATE, HomeHandlers::getAllPrizeDate);
        server.on(Services.SHOP_SERVICE, ShopService.GET_MONTH_GREEN_PRIZE, (state, params) -> winners(state, 1, params.get("year") + "-" + params.get("month")));
        server.on(Services.SHOP_SERVICE, ShopService.GET_MONTH_GOOD_PRIZE, (state, params) -> winners(state, 0, params.get("year") + "-" + params.get("month")));
        server.on(Services.SHOP_SERVICE, ShopService.GET_YEAR_GREEN_PRIZE, (state, params) -> winners(state, 1, params.get("year")));
        server.on(Services.SHOP_SERVICE, ShopService.GET_YEAR_GOOD_PRIZE, (state, params) -> winners(state, 0, params.get("year")));
        server.on(Services.MEMBER_SERVICE, MemberService.GET_REGISTER_OUT_LINE, HomeHandlers::getRegisterOutline);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_RECOMMAND_URL, HomeHandlers::getRecommandUrl);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_RECOMMEND_COUNT_MONEY, HomeHandlers::getRecommendCountAndMoney);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_BLUE_AIR_PRIZE_OUT_LINE, HomeHandlers::getBlueAirPrizeOutline);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_USER_PRIZE, HomeHandlers::getUserPrize);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_NEAR_PRIZE_INFO, HomeHandlers::queryNearPrizeInfo);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_USER_LOTTERY_COUNT, HomeHandlers::queryUserLotteryCount);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_USER_AWARD_LEVEL, HomeHandlers::queryUserAwardsLevel);
    }

    /** 无参数；答复 1_{NOWDATE, LIMIT:[...], COMBOITEMS:[...]}，CHECKITEMS 为套餐内项目名称的文字；空的一组不发 */
    static String getShopComboItemsNew(State state, Map<String, String> params)
    {
        List<Map<String, Object>> limits = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> combos = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> combo : state.list("combos"))
        {
            boolean limit = Boolean.TRUE.equals(combo.get("ISLIMIT"));
            Map<String, Object> row = pick(combo, COMBO_KEYS);
            if (limit)
            {
                row.putAll(pick(combo, LIMIT_KEYS));
            }
            row.put("CHECKITEMS", itemNames(state, combo));
            (limit ? limits : combos).add(row);
        }

        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("NOWDATE", now());
        if (!limits.isEmpty())
        {
            answer.put("LIMIT", limits);
        }
        if (!combos.isEmpty())
        {
            answer.put("COMBOITEMS", combos);
        }
        return Handler.ok(answer);
    }

    /**
     * 参数 COMBOTYPE、USERID；答复 1_s（可以买），或 0_原因：限时已过、已售完、该会员已买满（数他名下该 COMBOTYPE 的服务 services）。
     */
    static String isCanBuyComboItems(State state, Map<String, String> params)
    {
        Map<String, Object> combo = State.find(state.list("combos"), "COMBOTYPE", params.get("COMBOTYPE"));
        if (combo == null)
        {
            return Handler.fail("没有这个套餐");
        }
        if (Boolean.TRUE.equals(combo.get("ISLIMIT")))
        {
            if (Boolean.TRUE.equals(combo.get("ISLIMITDATE")) && String.valueOf(combo.get("ENDTIME")).compareTo(now()) <= 0)
            {
                return Handler.fail("活动已结束");
            }
            int total = number(combo.get("TOTAL"));
            if (total >= 0 && number(combo.get("SELLNUM")) >= total)
            {
                return Handler.fail("已售完");
            }
            int most = number(combo.get("PERSONBUYNUM"));
            List<Map<String, Object>> bought = State.findAll(State.findAll(state.list("services"), "USERID", params.get("USERID")), "COMBOTYPE", params.get("COMBOTYPE"));
            if (most >= 0 && bought.size() >= most)
            {
                return Handler.fail("每个用户最多购买 " + most + " 张");
            }
        }
        return Handler.ok("s");
    }

    /** 参数 COMBOTYPE；答复 1_{COMBITEMS:[体检项目], CHECKITEMCONTENT}（键名按调用方读的 COMBITEMS） */
    static String getComboItemsList(State state, Map<String, String> params)
    {
        Map<String, Object> combo = State.find(state.list("combos"), "COMBOTYPE", params.get("COMBOTYPE"));
        if (combo == null)
        {
            return Handler.fail("没有这个套餐");
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("COMBITEMS", items(state, combo));
        answer.put("CHECKITEMCONTENT", combo.get("CHECKITEMCONTENT"));
        return Handler.ok(answer);
    }

    /** 参数 checkItemDirectoryId；答复 1_{该体检项目} */
    static String queryCheckItemInforById(State state, Map<String, String> params)
    {
        Map<String, Object> item = State.find(state.list("checkItems"), "CHECKITEMDIRECTORYID", params.get("checkItemDirectoryId"));
        return item == null ? Handler.fail("没有这个体检项目") : Handler.ok(item);
    }

    /** 无参数；答复 1_{GREENMONTH:[{WAY,MONTH}], GOODMONTH:[...], GREENYEAR:[{WAY,YEAR}], GOODYEAR:[...]} */
    static String getAllPrizeDate(State state, Map<String, String> params)
    {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String key : new String[] { "GREENMONTH", "GOODMONTH", "GREENYEAR", "GOODYEAR" })
        {
            answer.put(key, new ArrayList<Map<String, Object>>());
        }
        for (Map<String, Object> period : state.list("prizePeriods"))
        {
            String date = String.valueOf(period.get("PRIZEDATE"));
            boolean month = date.contains("-");
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("WAY", period.get("WAY"));
            row.put(month ? "MONTH" : "YEAR", date);
            String key = (number(period.get("WAY")) == 1 ? "GREEN" : "GOOD") + (month ? "MONTH" : "YEAR");
            ((List<Map<String, Object>>) answer.get(key)).add(row);
        }
        return Handler.ok(answer);
    }

    /** 某期（WAY、PRIZEDATE）的中奖名单：1_{PRIZE:[{CPH,MONEY,PRIZELEVEL,POLLUTION}]} */
    static String winners(State state, int way, String date)
    {
        List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> winner : State.findAll(state.list("prizeWinners"), "PRIZEDATE", date))
        {
            if (number(winner.get("WAY")) == way)
            {
                prizes.add(pick(winner, new String[] { "CPH", "MONEY", "PRIZELEVEL", "POLLUTION" }));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("PRIZE", prizes);
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_{REGISTERCOUNT 邀请的会员数, PRIZEMONEY 所得奖励合计} */
    static String getRegisterOutline(State state, Map<String, String> params)
    {
        double money = 0;
        List<Map<String, Object>> invitees = State.findAll(state.list("invitees"), "USERID", params.get("USERID"));
        for (Map<String, Object> invitee : invitees)
        {
            money += Double.parseDouble(String.valueOf(invitee.get("MONEY")));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("REGISTERCOUNT", String.valueOf(invitees.size()));
        answer.put("PRIZEMONEY", new DecimalFormat("0.##").format(money));
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_<推荐注册页地址>（纯文字，调用方在后面接 ?RS=...&SIGNMSG=...） */
    static String getRecommandUrl(State state, Map<String, String> params)
    {
        return Handler.ok(String.valueOf(state.data.get("recommendUrl")));
    }

    /** 参数 USERID；答复 1_{MEMBERS:[{HEADPICTURE,GRADE,PHONE,REGISTERDATE,CARDNUM}]}：该会员邀请的会员 */
    static String getRecommendCountAndMoney(State state, Map<String, String> params)
    {
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> invitee : State.findAll(state.list("invitees"), "USERID", params.get("USERID")))
        {
            members.add(pick(invitee, MEMBER_KEYS));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("MEMBERS", members);
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_{最近一次奖励的 WAY,PRIZEDATE,PRIZELEVEL,MONEY, ALLMONEY 合计}，没有奖励时 1_{} */
    static String getBlueAirPrizeOutline(State state, Map<String, String> params)
    {
        Map<String, Object> last = lastPrize(state, params.get("USERID"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (last != null)
        {
            double all = 0;
            for (Map<String, Object> prize : State.findAll(state.list("prizes"), "USERID", params.get("USERID")))
            {
                all += Double.parseDouble(String.valueOf(prize.get("MONEY")));
            }
            answer.putAll(pick(last, new String[] { "PRIZEDATE", "PRIZELEVEL", "MONEY" }));
            answer.put("WAY", number(last.get("WAY")) == 1);
            answer.put("ALLMONEY", all);
        }
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_{PRIZES:[{CPH,PZYS,PRIZEDATE,WAY 文字,ISMOTH 文字,PRIZELEVEL,MONEY}]}，新的在前 */
    static String getUserPrize(State state, Map<String, String> params)
    {
        List<Map<String, Object>> mine = State.findAll(state.list("prizes"), "USERID", params.get("USERID"));
        mine.sort((a, b) -> String.valueOf(b.get("WINDATE")).compareTo(String.valueOf(a.get("WINDATE"))));
        List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> prize : mine)
        {
            Map<String, Object> row = pick(prize, new String[] { "CPH", "PZYS", "PRIZEDATE", "PRIZELEVEL", "MONEY" });
            row.put("WAY", number(prize.get("WAY")) == 1 ? "超低排放" : "维修减排");
            row.put("ISMOTH", String.valueOf(prize.get("PRIZEDATE")).contains("-") ? "月度奖" : "年度奖");
            prizes.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("PRIZES", prizes);
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_{WINDATE,PRIZEDATE,WAY 布尔,PRIZELEVEL,MONEY}：最近一次奖励，没有时 1_{} */
    static String queryNearPrizeInfo(State state, Map<String, String> params)
    {
        Map<String, Object> last = lastPrize(state, params.get("USERID"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (last != null)
        {
            answer.putAll(pick(last, new String[] { "WINDATE", "PRIZEDATE", "PRIZELEVEL", "MONEY" }));
            answer.put("WAY", number(last.get("WAY")) == 1);
        }
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_<会员剩余的抽奖次数>（会员行的 LOTTERYCOUNT，没有为 0） */
    static String queryUserLotteryCount(State state, Map<String, String> params)
    {
        return Handler.ok(String.valueOf(Math.max(0, number(state.member(params.get("USERID")).get("LOTTERYCOUNT")))));
    }

    /** 参数 USERID；用掉一次抽奖机会，从奖池 lotteryPrizes 依次抽出奖项级别 LEVEL（奖池空时为 0，不中奖）；答复 1_<级别>，没有机会时 0_原因 */
    static String queryUserAwardsLevel(State state, Map<String, String> params)
    {
        Map<String, Object> member = state.member(params.get("USERID"));
        int count = number(member.get("LOTTERYCOUNT"));
        if (count <= 0)
        {
            return Handler.fail("您没有抽奖机会");
        }
        member.put("LOTTERYCOUNT", count - 1);
        List<Map<String, Object>> pool = state.list("lotteryPrizes");
        return Handler.ok(pool.isEmpty() ? "0" : String.valueOf(pool.remove(0).get("LEVEL")));
    }

    /** 会员 WINDATE 最新的奖励，没有则 null */
    private static Map<String, Object> lastPrize(State state, String userId)
    {
        Map<String, Object> last = null;
        for (Map<String, Object> prize : State.findAll(state.list("prizes"), "USERID", userId))
        {
            if (last == null || String.valueOf(prize.get("WINDATE")).compareTo(String.valueOf(last.get("WINDATE"))) > 0)
            {
                last = prize;
            }
        }
        return last;
    }

    /** 套餐内项目名称的文字（以、分隔） */
    static String itemNames(State state, Map<String, Object> combo)
    {
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> item : items(state, combo))
        {
            names.append(names.length() == 0 ? "" : "、").append(item.get("CHECKITEM"));
        }
        return names.toString();
    }

    /** 套餐 ITEMS 所列编号的体检项目（按所列顺序） */
    private static List<Map<String, Object>> items(State state, Map<String, Object> combo)
    {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Object ids = combo.get("ITEMS");
        if (ids instanceof List)
        {
            for (Object id : (List<?>) ids)
            {
                Map<String, Object> item = State.find(state.list("checkItems"), "CHECKITEMDIRECTORYID", id);
                if (item != null)
                {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** row 中 keys 所列的键（有值的） */
    private static Map<String, Object> pick(Map<String, Object> row, String[] keys)
    {
        Map<String, Object> picked = new LinkedHashMap<String, Object>();
        for (String key : keys)
        {
            if (row.get(key) != null)
            {
                picked.put(key, row.get(key));
            }
        }
        return picked;
    }

    /** 整数值，没有或不是整数时 -1 */
    private static int number(Object value)
    {
        try
        {
            return Integer.parseInt(String.valueOf(value).trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /** 服务器当前时间 yyyy-MM-dd HH:mm:ss */
    private static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
