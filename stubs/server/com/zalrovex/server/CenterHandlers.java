/*
 * The test replacement of the app's backend (stubs/server): my center: member info, services, year cards, red bags, WeChat binding.
 */
package com.zalrovex.server;

import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.RedBagService;
import com.zalrovex.constants.Services;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的：会员信息与头像，服务与年卡（按状态列出、分享给手机号、撤回），红包（列出、领取），微信绑定状态，优惠券。
 *
 * 服务（"services"）与年卡（"yearCards"）的行：USERID 为持有人，STATUS 为页签：
 * "0" 可用、"1" 过期或用完、"2" 分享中（接收人还没领到，可撤回）、"3" 已分享（接收人已领到）。
 * 分享时给接收人的手机号建一行（USERID 空，PHONE 为接收人手机号，ISTRANSFER true）；
 * 该手机号的会员登录后查看服务或年卡时领到这一行（USERID 归他），分享人的那行随之由 "2" 转为 "3"。
 * 红包（"redBags"）的行：USERID，ISGET "0" 可领取 / "1" 已领取。会员行的 ISAUTH 为是否已绑定微信。
 */
public class CenterHandlers
{
    /** updateUser 可改的会员字段 */
    private static final String[] USER_FIELDS = { "NAME", "NICKNAME", "SEX" };

    public static void register(BackendServer server)
    {
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_MEMBER_INFO, CenterHandlers::queryMemberInfo);
        server.on(Services.MEMBER_SERVICE, MemberService.UPDATE_USER, CenterHandlers::updateUser);
        server.on(Services.MEMBER_SERVICE, MemberService.UPDATE_USER_PIC, CenterHandlers::updateUserPic);

        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_KIND_OF_SERVICE_COUNT, CenterHandlers::queryKindOfServiceCount);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_SERVICE_BY_STATUS, CenterHandlers::queryServiceByStatus);
        server.on(Services.MEMBER_SERVICE, MemberService.CHANGE_SERVICE_TRANSFERD, CenterHandlers::changeServiceTransferd);
        server.on(Services.MEMBER_SERVICE, MemberService.RECALL_SERVICE, CenterHandlers::recallService);

        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_KIND_CARD_COUNT, CenterHandlers::queryKindOfYearCardCount);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_YEAR_CARD_BY_STATUS_NEW_TWO, CenterHandlers::queryYearCardByStatusNew2);
        server.on(Services.MEMBER_SERVICE, MemberService.YEAR_CARD_GIVE_OTHER, CenterHandlers::changeYearCardTransferd);
        server.on(Services.MEMBER_SERVICE, MemberService.RECALL_YEAR_CARD, CenterHandlers::recallYearCard);

        server.on(Services.RED_BAG_SERVICE, RedBagService.GET_RED_GAG_INFOS, CenterHandlers::getRedBagInfo);
        server.on(Services.RED_BAG_SERVICE, RedBagService.GET_RED_BAG, CenterHandlers::getRedBag);
        server.on(Services.MEMBER_SERVICE, MemberService.IS_AUTHORIZATE_FOR_USER, CenterHandlers::isAuthorizateForUser);

        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_COUPONS_BY_STATUS, CenterHandlers::queryCouponsByUseStatus);
    }

    // ---------------------------------------------------------------- 会员信息

    /** 答复 1_{NAME,NICKNAME,SEX,HEADPICTURE} */
    static String queryMemberInfo(State state, Map<String, String> params)
    {
        Map<String, Object> member = state.member(params.get("USERID"));
        if (member == null)
        {
            return Handler.fail("会员不存在");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        for (String key : new String[] { "NAME", "NICKNAME", "SEX", "HEADPICTURE" })
        {
            info.put(key, member.get(key) == null ? "" : member.get(key));
        }
        return Handler.ok(info);
    }

    /** 参数 condition = {"NAME"|"NICKNAME"|"SEX": 值}；答复 1_s */
    static String updateUser(State state, Map<String, String> params) throws Exception
    {
        Map<String, Object> member = state.member(params.get("USERID"));
        if (member == null)
        {
            return Handler.fail("会员不存在");
        }
        JSONObject condition = new JSONObject(params.get("condition"));
        Iterator<String> keys = condition.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            if (!Arrays.asList(USER_FIELDS).contains(key))
            {
                return Handler.fail("不能修改" + key);
            }
            member.put(key, condition.getString(key));
        }
        return Handler.ok("s");
    }

    /** 参数 HEADPICTURE（Base64 的 JPEG）、oldHeadPictureUrl；新头像存下，得到新地址（/pic/ 按它送出），答复 1_s */
    static String updateUserPic(State state, Map<String, String> params)
    {
        Map<String, Object> member = state.member(params.get("USERID"));
        if (member == null)
        {
            return Handler.fail("会员不存在");
        }
        byte[] picture = Base64.getMimeDecoder().decode(params.get("HEADPICTURE"));
        if (picture.length < 2 || (picture[0] & 0xff) != 0xFF || (picture[1] & 0xff) != 0xD8)
        {
            return Handler.fail("头像不是JPEG图片");
        }
        String name = "head" + member.get("USERID") + "_" + state.nextId() + ".jpg";
        state.pictures.put(name, picture);
        member.put("HEADPICTURE", "{BASE}/pic/" + name);
        return Handler.ok("s");
    }

    // ---------------------------------------------------------------- 服务、年卡

    /** 会员 userId 的服务或年卡行；先领到别人分享给他手机号的行 */
    private static List<Map<String, Object>> cardsOf(State state, String key, String idKey, String userId)
    {
        List<Map<String, Object>> rows = state.list(key);
        Map<String, Object> member = state.member(userId);
        if (member != null)
        {
            for (Map<String, Object> row : rows)
            {
                if (isBlank(row.get("USERID")) && same(row.get("PHONE"), member.get("PHONE")))
                {
                    row.put("USERID", userId);
                    for (Map<String, Object> giver : State.findAll(rows, idKey, row.get(idKey)))
                    {
                        if (same(giver.get("STATUS"), "2") && same(giver.get("TRANSFEREDPHONE"), member.get("PHONE")))
                        {
                            giver.put("STATUS", "3");
                            giver.put("SHARESTATUS", true);
                        }
                    }
                }
            }
        }
        return State.findAll(rows, "USERID", userId);
    }

    /** 各页签的行数，键按调用方（MyServiceQueryActivity/MyYearCardQueryActivity.setCardNum）读的页签次序：USED 为页签 0 */
    private static Map<String, Object> countByStatus(List<Map<String, Object>> rows)
    {
        Map<String, Object> counts = new LinkedHashMap<String, Object>();
        String[] names = { "USED", "UNUSED", "TRANSFERING", "TRANSFERD" };
        for (int i = 0; i < names.length; i++)
        {
            counts.put(names[i], State.findAll(rows, "STATUS", String.valueOf(i)).size());
        }
        return counts;
    }

    /** 把 row 分享给手机号 phone：row 转为分享中，给 phone 建一行 */
    private static String transfer(State state, String key, Map<String, Object> row, String phone, String userId)
    {
        Map<String, Object> member = state.member(userId);
        if (phone == null || !phone.matches("\\d{11}") || same(phone, member.get("PHONE")))
        {
            return Handler.fail("手机号不正确");
        }
        Map<String, Object> received = new LinkedHashMap<String, Object>(row);
        received.put("USERID", "");
        received.put("PHONE", phone);
        received.put("ISTRANSFER", true);
        received.put("TRANSFERPHONE", member.get("PHONE"));
        received.put("TRANSFERTIME", today());
        received.put("TRANSFEREDPHONE", "");
        received.put("CPH", null);
        received.put("PZYS", null);
        state.list(key).add(received);

        row.put("STATUS", "2");
        row.put("TRANSFEREDPHONE", phone);
        row.put("TRANSFERTIME", today());
        row.put("SHARESTATUS", false);
        return Handler.ok("s");
    }

    /** 撤回分享中的 row：删去接收人尚未领取的那行，row 回到可用 */
    private static String recall(State state, String key, String idKey, Map<String, Object> row)
    {
        if (row == null || !same(row.get("STATUS"), "2"))
        {
            return Handler.fail("已被领取，不能撤回");
        }
        Iterator<Map<String, Object>> it = state.list(key).iterator();
        while (it.hasNext())
        {
            Map<String, Object> r = it.next();
            if (isBlank(r.get("USERID")) && same(r.get(idKey), row.get(idKey)) && same(r.get("PHONE"), row.get("TRANSFEREDPHONE")))
            {
                it.remove();
            }
        }
        row.put("STATUS", "0");
        row.put("TRANSFEREDPHONE", "");
        row.put("TRANSFERTIME", "");
        row.remove("SHARESTATUS");
        return Handler.ok("s");
    }

    /** 会员 userId 的 idKey 为 id、状态为 status 的行 */
    private static Map<String, Object> cardOf(State state, String key, String idKey, String userId, String id, String status)
    {
        for (Map<String, Object> row : cardsOf(state, key, idKey, userId))
        {
            if (same(row.get(idKey), id) && same(row.get("STATUS"), status))
            {
                return row;
            }
        }
        return null;
    }

    /** 答复 1_{USED,UNUSED,TRANSFERING,TRANSFERD} */
    static String queryKindOfServiceCount(State state, Map<String, String> params)
    {
        return Handler.ok(countByStatus(cardsOf(state, "services", "ID", params.get("USERID"))));
    }

    /** 参数 STATUS；答复 1_{"SERVICE":[...]} */
    static String queryServiceByStatus(State state, Map<String, String> params)
    {
        List<Map<String, Object>> rows = cardsOf(state, "services", "ID", params.get("USERID"));
        return Handler.ok(State.one("SERVICE", State.findAll(rows, "STATUS", params.get("STATUS"))));
    }

    /** 参数 ID、TRANSFEREDPHONE、COMBOTYPE；答复 1_s */
    static String changeServiceTransferd(State state, Map<String, String> params)
    {
        Map<String, Object> row = cardOf(state, "services", "ID", params.get("USERID"), params.get("ID"), "0");
        if (row == null || !same(row.get("COMBOTYPE"), params.get("COMBOTYPE")))
        {
            return Handler.fail("服务不可分享");
        }
        return transfer(state, "services", row, params.get("TRANSFEREDPHONE"), params.get("USERID"));
    }

    /** 参数 ID、COMBOTYPE；答复 1_s */
    static String recallService(State state, Map<String, String> params)
    {
        Map<String, Object> row = cardOf(state, "services", "ID", params.get("USERID"), params.get("ID"), "2");
        return recall(state, "services", "ID", row == null || !same(row.get("COMBOTYPE"), params.get("COMBOTYPE")) ? null : row);
    }

    /** 答复 1_{USED,UNUSED,TRANSFERING,TRANSFERD} */
    static String queryKindOfYearCardCount(State state, Map<String, String> params)
    {
        return Handler.ok(countByStatus(cardsOf(state, "yearCards", "YEARCARDID", params.get("USERID"))));
    }

    /** 参数 STATUS；答复 1_{"YEARCARDS":[...]} */
    static String queryYearCardByStatusNew2(State state, Map<String, String> params)
    {
        List<Map<String, Object>> rows = cardsOf(state, "yearCards", "YEARCARDID", params.get("USERID"));
        return Handler.ok(State.one("YEARCARDS", State.findAll(rows, "STATUS", params.get("STATUS"))));
    }

    /** 参数 YEARCARDID、TRANSFEREDPHONE：年卡移到该手机号；答复 1_s */
    static String changeYearCardTransferd(State state, Map<String, String> params)
    {
        Map<String, Object> row = cardOf(state, "yearCards", "YEARCARDID", params.get("USERID"), params.get("YEARCARDID"), "0");
        if (row == null)
        {
            return Handler.fail("年卡不可分享");
        }
        return transfer(state, "yearCards", row, params.get("TRANSFEREDPHONE"), params.get("USERID"));
    }

    /** 参数 YEARCARDID；答复 1_s */
    static String recallYearCard(State state, Map<String, String> params)
    {
        return recall(state, "yearCards", "YEARCARDID",
                cardOf(state, "yearCards", "YEARCARDID", params.get("USERID"), params.get("YEARCARDID"), "2"));
    }

    // ---------------------------------------------------------------- 红包、微信绑定、优惠券

    /** 参数 ISGET；答复 1_{"REDBAG":[{REDBAGID,CREATEDATE,REDMONEY}...]} */
    static String getRedBagInfo(State state, Map<String, String> params)
    {
        List<Map<String, Object>> rows = State.findAll(state.list("redBags"), "USERID", params.get("USERID"));
        return Handler.ok(State.one("REDBAG", State.findAll(rows, "ISGET", params.get("ISGET"))));
    }

    /** 参数 REDBAGID：已绑定微信时领取（红包付到微信）；答复 1_s */
    static String getRedBag(State state, Map<String, String> params)
    {
        Map<String, Object> member = state.member(params.get("USERID"));
        if (member == null || !Boolean.TRUE.equals(member.get("ISAUTH")))
        {
            return Handler.fail("您还没有绑定微信号");
        }
        for (Map<String, Object> row : State.findAll(state.list("redBags"), "USERID", params.get("USERID")))
        {
            if (same(row.get("REDBAGID"), params.get("REDBAGID")) && same(row.get("ISGET"), "0"))
            {
                row.put("ISGET", "1");
                return Handler.ok("s");
            }
        }
        return Handler.fail("红包不存在或已领取");
    }

    /** 参数 phone；答复 1_{"ISAUTH":bool} */
    static String isAuthorizateForUser(State state, Map<String, String> params)
    {
        Map<String, Object> member = State.find(state.list("members"), "PHONE", params.get("phone"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("ISAUTH", member != null && Boolean.TRUE.equals(member.get("ISAUTH")));
        return Handler.ok(answer);
    }

    /** 参数 STATUS（0 已使用、1 可用、2 过期）；答复 1_{"COUPONS":[...]} */
    static String queryCouponsByUseStatus(State state, Map<String, String> params)
    {
        List<Map<String, Object>> rows = State.findAll(state.list("coupons"), "USERID", params.get("USERID"));
        return Handler.ok(State.one("COUPONS", State.findAll(rows, "STATUS", params.get("STATUS"))));
    }

    // ----------------------------------------------------------------

    private static boolean same(Object a, Object b)
    {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static boolean isBlank(Object value)
    {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    private static String today()
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
