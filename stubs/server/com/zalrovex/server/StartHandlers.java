/*
 * The test replacement of the app's backend (stubs/server): start: update check, home adverts and icons, header badges.
 */
package com.zalrovex.server;

import com.zalrovex.constants.Method_Member;
import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.RedBagService;
import com.zalrovex.constants.Services;
import com.zalrovex.constants.ShopService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动和首屏：版本检查（versions），首页广告图（adverts）和四个功能图标（fourModels），
 * 我的中心的会员等级、预约数和可领取红包数（按 appointments、orders、redBags 中该会员的行计算）。
 */
public class StartHandlers
{
    public static void register(BackendServer server)
    {
        server.on(Services.MEMBER_SERVICE, Method_Member.GET_MAX_VERSION, StartHandlers::getMaxVersion);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_VERSION_INFO, StartHandlers::isForceUpdate);
        server.on(Services.SHOP_SERVICE, ShopService.GET_ALL_NEW_ADVERTISE, StartHandlers::getAllNewAdvertise);
        server.on(Services.SHOP_SERVICE, ShopService.HOME_ITEM_IMAGE, StartHandlers::getFourModelPicture);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_APPIONTMENT_NUM, StartHandlers::queryOrderNumber);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_MEMBER_GRADE, StartHandlers::getMemberGrade);
        server.on(Services.RED_BAG_SERVICE, RedBagService.QUERY_RED_BEG_NUM, StartHandlers::queryRedBagCount);
    }

    /** 无参数；答复最新的版本 1_{VERSION,URL} */
    static String getMaxVersion(State state, Map<String, String> params)
    {
        Map<String, Object> newest = null;
        for (Map<String, Object> row : state.list("versions"))
        {
            if (newest == null || compareVersion(row.get("VERSION"), newest.get("VERSION")) > 0)
            {
                newest = row;
            }
        }
        if (newest == null)
        {
            return Handler.fail("没有版本信息");
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("VERSION", newest.get("VERSION"));
        answer.put("URL", newest.get("URL"));
        return Handler.ok(answer);
    }

    /** 参数 VERSION（应用的当前版本）；比它新的版本中有一个强制（FORCE "1"）时答复 1_1，否则 1_0 */
    static String isForceUpdate(State state, Map<String, String> params)
    {
        for (Map<String, Object> row : state.list("versions"))
        {
            if (compareVersion(row.get("VERSION"), params.get("VERSION")) > 0 && "1".equals(String.valueOf(row.get("FORCE"))))
            {
                return Handler.ok("1");
            }
        }
        return Handler.ok("0");
    }

    /** 无参数；答复 1_{ADVERTISE:[{ADVERTISEPATH}]} */
    static String getAllNewAdvertise(State state, Map<String, String> params)
    {
        return Handler.ok(rows("ADVERTISE", state.list("adverts")));
    }

    /** 无参数；答复 1_{PICTURES:[{ADVERTISEPATH,MODELNAME}]} */
    static String getFourModelPicture(State state, Map<String, String> params)
    {
        return Handler.ok(rows("PICTURES", state.list("fourModels")));
    }

    /** 参数 USERID；答复 1_<该会员待检的体检预约数（STATUS 0）> */
    static String queryOrderNumber(State state, Map<String, String> params)
    {
        List<Map<String, Object>> mine = State.findAll(state.list("appointments"), "USERID", params.get("USERID"));
        return Handler.ok(String.valueOf(State.findAll(mine, "STATUS", "0").size()));
    }

    /** 参数 USERID；答复 1_{MEMBERLEVEL}：已完成（STATUS 2 已完成、3 已评价）的订单 0 个为普通会员，1 至 4 个银卡，5 个起金卡 */
    static String getMemberGrade(State state, Map<String, String> params)
    {
        int done = 0;
        for (Map<String, Object> order : State.findAll(state.list("orders"), "USERID", params.get("USERID")))
        {
            String status = String.valueOf(order.get("STATUS"));
            if (status.equals("2") || status.equals("3"))
            {
                done++;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("MEMBERLEVEL", done >= 5 ? 2 : done >= 1 ? 1 : 0);
        return Handler.ok(answer);
    }

    /** 参数 USERID；答复 1_<该会员可领取（ISGET "0"）的红包数> */
    static String queryRedBagCount(State state, Map<String, String> params)
    {
        List<Map<String, Object>> redBags = State.findAll(state.list("redBags"), "USERID", params.get("USERID"));
        return Handler.ok(String.valueOf(State.findAll(redBags, "ISGET", "0").size()));
    }

    private static Map<String, Object> rows(String key, List<Map<String, Object>> rows)
    {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put(key, rows);
        return answer;
    }

    /** 按点分隔的数字逐段比较版本名 */
    private static int compareVersion(Object version1, Object version2)
    {
        String[] v1 = String.valueOf(version1).split("\\.");
        String[] v2 = String.valueOf(version2).split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++)
        {
            int n1 = i < v1.length ? Integer.parseInt(v1[i].trim()) : 0;
            int n2 = i < v2.length ? Integer.parseInt(v2[i].trim()) : 0;
            if (n1 != n2)
            {
                return Integer.compare(n1, n2);
            }
        }
        return 0;
    }
}
