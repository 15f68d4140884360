/*
 * The test replacement of the app's backend (stubs/server): orders, paying, check orders and check records.
 */
package com.zalrovex.server;

import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.Services;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 订单（STATUS：0 待付款，1 已付款，2 待评价，3 已评价）、评价、支付流水（STATUS 0 未付款）与签名、年卡信息、
 * 体检记录及其结果。订单和体检记录的行带 USERID，只答给本人。
 */
public class OrderHandlers
{
    /** 支付宝异步通知地址（newPayTrace / createPayTrace 的答复） */
    static final String NOTIFY_URL = "{BASE}/pay/notify";

    /** 微信支付请求签名用的商户密钥 */
    private static final String WX_KEY = "WX_PAY_KEY_PLACEHOLDER";

    /** 支付宝签名用的商户密钥对（首次使用时生成） */
    private static KeyPair merchantKeys;

    public static void register(BackendServer server)
    {
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_ORDERS, OrderHandlers::queryOrders);
        server.on(Services.MEMBER_SERVICE, MemberService.CANCEL_ORDER, OrderHandlers::cancelOrder);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_CHECK_STATION_BY_CHECK_ORDER, OrderHandlers::queryCheckStationByCheckOrder);
        server.on(Services.MEMBER_SERVICE, MemberService.ADD_COMMENT_FOR_CHECK_ORDER, OrderHandlers::addCommentForCheckOrder);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_ORDER_DES, OrderHandlers::queryOrderDes);
        server.on(Services.MEMBER_SERVICE, MemberService.NEW_PAY_TRACE, OrderHandlers::newPayTrace);
        server.on(Services.MEMBER_SERVICE, MemberService.CREATE_PAY_TRACE, OrderHandlers::createPayTrace);
        server.on(Services.MEMBER_SERVICE, MemberService.CREATE_PAY_TRACE_NEW, OrderHandlers::createPayTrace);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_SIGN, OrderHandlers::getSign);
        server.on(Services.MEMBER_SERVICE, MemberService.GET_YEAR_CARD_INFO, OrderHandlers::getYearCardInfo);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_MEDICAL_EXAMIN_HISTORY, OrderHandlers::queryMedicalExamineHistory);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_EXHAUST_RESULT, OrderHandlers::queryExhaustResult);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_OTHER_RESULT, OrderHandlers::queryOthersResult);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_CHECK_SUGGEST, OrderHandlers::queryCheckSuggestAndDescribe);
        server.on(Services.MEMBER_SERVICE, MemberService.QUERY_PROCESS_VMAS_DATA, OrderHandlers::queryProcessVmasData);
    }

    /** 参数 STATUS、pageNumber（从1起）、pagelimit、USERID；答复 1_{"ORDERS":[{CHECKORDERID,ISCOMBO,MONEY,CHECKITEMS,...}]} */
    static String queryOrders(State state, Map<String, String> params)
    {
        List<Map<String, Object>> mine = State.findAll(State.findAll(state.list("orders"), "USERID", params.get("USERID")), "STATUS", params.get("STATUS"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : page(mine, params.get("pageNumber"), params.get("pagelimit")))
        {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (String key : new String[] { "CHECKORDERID", "STATUS", "ISCOMBO", "MONEY", "CHECKORDEDATE", "CHECKITEMS" })
            {
                row.put(key, order.get(key));
            }
            rows.add(row);
        }
        return Handler.ok(State.one("ORDERS", rows));
    }

    /** 参数 CHECKORDERID、USERID：取消本人未付款的订单（从订单中去掉）；答复 1_s */
    static String cancelOrder(State state, Map<String, String> params)
    {
        Map<String, Object> order = order(state, params);
        if (order == null || !"0".equals(String.valueOf(order.get("STATUS"))))
        {
            return Handler.fail("订单不存在或已付款，不能取消");
        }
        state.list("orders").remove(order);
        return Handler.ok("s");
    }

    /** 参数 CHECKORDERID、USERID；答复 1_{CHECKSTATIONPATH,JCZMC,DZ} */
    static String queryCheckStationByCheckOrder(State state, Map<String, String> params)
    {
        Map<String, Object> order = order(state, params);
        if (order == null)
        {
            return Handler.fail("订单不存在");
        }
        Map<String, Object> station = new LinkedHashMap<String, Object>();
        station.put("CHECKSTATIONPATH", order.get("STATIONPATH"));
        station.put("JCZMC", order.get("JCZMC"));
        station.put("DZ", order.get("DZ"));
        return Handler.ok(station);
    }

    /** 参数 CHECKORDERID、comment（{SERVICEATTITUDE,SERVICEQUALITY,SERVICETIME,COMMENTCONTENT}）、USERID：评价待评价的订单，订单转为已评价；答复 1_s */
    static String addCommentForCheckOrder(State state, Map<String, String> params) throws Exception
    {
        Map<String, Object> order = order(state, params);
        if (order == null || !"2".equals(String.valueOf(order.get("STATUS"))))
        {
            return Handler.fail("订单不存在或不能评价");
        }
        JSONObject comment = new JSONObject(params.get("comment"));
        Map<String, Object> stored = new LinkedHashMap<String, Object>();
        for (String key : new String[] { "SERVICEATTITUDE", "SERVICEQUALITY", "SERVICETIME", "COMMENTCONTENT" })
        {
            stored.put(key, comment.isNull(key) ? null : comment.get(key));
        }
        order.put("COMMENT", stored);
        order.put("STATUS", "3");
        return Handler.ok("s");
    }

    /** 参数 CHECKORDERID、USERID；答复 1_{JCZID,PATH（检测站图标）,JCZMC,DZ,CPH,PZYS,ISCOMBO,CHECKITEMS,MONEY,CHECKORDERID,CHECKORDEDATE}，本人有该车牌的车时另带 CARBRANDPATH,CS,CX,PL,SCNF */
    static String queryOrderDes(State state, Map<String, String> params)
    {
        Map<String, Object> order = order(state, params);
        if (order == null)
        {
            return Handler.fail("订单不存在");
        }
        Map<String, Object> des = new LinkedHashMap<String, Object>();
        for (String key : new String[] { "CHECKORDERID", "STATUS", "JCZID", "JCZMC", "DZ", "CPH", "PZYS", "ISCOMBO", "CHECKITEMS", "MONEY", "CHECKORDEDATE" })
        {
            des.put(key, order.get(key) == null ? "" : order.get(key));
        }
        des.put("PATH", order.get("STATIONPATH"));
        Map<String, Object> car = State.find(State.findAll(state.list("cars"), "USERID", params.get("USERID")), "CPH", order.get("CPH"));
        if (car != null)
        {
            des.put("CARBRANDPATH", car.get("PATH"));
            des.putAll(State.pick(car, "CS", "CX", "PL", "SCNF"));
        }
        return Handler.ok(des);
    }

    /** 套餐或年卡：参数 otherPayOrder、payType、payItem、code、payMoney、isTen、COMBOTYPE、USERID；记一笔未付款的流水，答复 1_<通知地址> */
    static String newPayTrace(State state, Map<String, String> params)
    {
        trace(state, params);
        return Handler.ok(NOTIFY_URL);
    }

    /** 付已有订单（createPayTrace / createPayTraceNew）：参数同上（无 COMBOTYPE），payItem 为本人待付款订单号；答复 1_<通知地址> */
    static String createPayTrace(State state, Map<String, String> params)
    {
        Map<String, Object> order = State.find(state.list("orders"), "CHECKORDERID", params.get("payItem"));
        if (order == null || !String.valueOf(order.get("USERID")).equals(params.get("USERID")) || !"0".equals(String.valueOf(order.get("STATUS"))))
        {
            return Handler.fail("订单不存在或已付款");
        }
        trace(state, params);
        return Handler.ok(NOTIFY_URL);
    }

    /**
     * 参数 isTen、message。isTen 为 "1"（支付宝）：message 是待签名的订单串，答复 1_<RSA(SHA1) 签名，Base64 后 URL 编码>；
     * 为 "0"（微信）：message 是 key=value&... 的预支付单，答复 1_{"PREPAYID":预支付单号,"SIGN":支付请求签名}。
     */
    static String getSign(State state, Map<String, String> params) throws Exception
    {
        String message = params.get("message");
        if ("1".equals(params.get("isTen")))
        {
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(merchantKeys().getPrivate());
            rsa.update(message.getBytes(StandardCharsets.UTF_8));
            return Handler.ok(URLEncoder.encode(Base64.getEncoder().encodeToString(rsa.sign()), "UTF-8"));
        }
        Map<String, String> order = new LinkedHashMap<String, String>();
        for (String pair : message.split("&"))
        {
            int i = pair.indexOf('=');
            if (i > 0)
            {
                order.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        // The prepay id is made locally from nextId(). In WeChat Pay, prepay ids come from its
        // unified-order API, so WeChat does not know an id made here.
        String prepayId = "wx" + state.nextId();
        // 微信 APP 支付请求的签名：按键排序的 key=value 以 & 相连，加商户密钥，MD5 大写
        Map<String, String> req = new TreeMap<String, String>();
        req.put("appid", order.get("appid"));
        req.put("noncestr", order.get("nonce_str"));
        req.put("package", "Sign=WXPay");
        req.put("partnerid", order.get("mch_id"));
        req.put("prepayid", prepayId);
        req.put("timestamp", order.get("timestamp"));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet())
        {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(WX_KEY);
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
        {
            sign.append(String.format("%02X", b & 0xff));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("PREPAYID", prepayId);
        answer.put("SIGN", sign.toString());
        return Handler.ok(answer);
    }

    /** 无参数；答复套餐列表所卖的年卡（COMBOTYPE 0 的套餐）1_{CHECKITEMPICTURE,COMBONAME,CHECKITEMS（文字）,DISCOUNT（单价）,ALLCOUNT（可用次数）} */
    static String getYearCardInfo(State state, Map<String, String> params)
    {
        Map<String, Object> combo = State.find(state.list("combos"), "COMBOTYPE", "0");
        if (combo == null)
        {
            return Handler.fail("暂无年卡");
        }
        Map<String, Object> info = State.pick(combo, "CHECKITEMPICTURE", "COMBONAME", "DISCOUNT");
        info.put("CHECKITEMS", HomeHandlers.itemNames(state, combo));
        info.put("ALLCOUNT", combo.get("USENUM"));
        return Handler.ok(info);
    }

    /** 参数 pageNumber、pagelimit、USERID；答复 1_{"ORDERS":[{CHECKORDERID,CPH,PZYS,CHECKORDEDATE,JCZMC,ISCOMBO,CHECKITEMS}]} */
    static String queryMedicalExamineHistory(State state, Map<String, String> params)
    {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : page(State.findAll(state.list("checkRecords"), "USERID", params.get("USERID")), params.get("pageNumber"), params.get("pagelimit")))
        {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (String key : new String[] { "CHECKORDERID", "CPH", "PZYS", "CHECKORDEDATE", "JCZMC", "ISCOMBO", "CHECKITEMS" })
            {
                row.put(key, record.get(key));
            }
            rows.add(row);
        }
        return Handler.ok(State.one("ORDERS", rows));
    }

    /** 参数 CHECKORDERID；答复尾气检测 1_{JCFF,PATH,COMMENTS,RESULTS:[{CHECKRESULT,XZXX,CHECKITEM}]}，没有时 1_{} */
    static String queryExhaustResult(State state, Map<String, String> params)
    {
        Map<String, Object> record = State.find(state.list("checkRecords"), "CHECKORDERID", params.get("CHECKORDERID"));
        if (record == null)
        {
            return Handler.fail("体检记录不存在");
        }
        Object exhaust = record.get("EXHAUST");
        return Handler.ok(exhaust == null ? new LinkedHashMap<String, Object>() : exhaust);
    }

    /** 参数 CHECKORDERID、ISCOMBO；答复其他项目 1_{"RESULTS":[{PATH,CHECKITEM,CHECKRESULT,XZXX,ISSPLIT}]} */
    static String queryOthersResult(State state, Map<String, String> params)
    {
        Map<String, Object> record = State.find(state.list("checkRecords"), "CHECKORDERID", params.get("CHECKORDERID"));
        if (record == null)
        {
            return Handler.fail("体检记录不存在");
        }
        return Handler.ok(State.one("RESULTS", record.get("OTHERS") == null ? new ArrayList<Object>() : record.get("OTHERS")));
    }

    /** 参数 CHECKORDERID；答复 1_{"SUGGESTS":[{SUGGEST}],"RESULTS":[{RESULT}]} */
    static String queryCheckSuggestAndDescribe(State state, Map<String, String> params)
    {
        Map<String, Object> record = State.find(state.list("checkRecords"), "CHECKORDERID", params.get("CHECKORDERID"));
        if (record == null)
        {
            return Handler.fail("体检记录不存在");
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("SUGGESTS", record.get("SUGGESTS") == null ? new ArrayList<Object>() : record.get("SUGGESTS"));
        answer.put("RESULTS", record.get("DESCRIBES") == null ? new ArrayList<Object>() : record.get("DESCRIBES"));
        return Handler.ok(answer);
    }

    /** 参数 CHECKORDERID、pageNum、pageLimit、USERID；答复简易工况法过程数据 1_{"RESULT":[{PACKAGEORDER,CARSPEED,HCOUTPUTQUALITY,NOOUTPUTQUALITY,COOUTPUTQUALITY}]} */
    @SuppressWarnings("unchecked")
    static String queryProcessVmasData(State state, Map<String, String> params)
    {
        Map<String, Object> record = State.find(State.findAll(state.list("checkRecords"), "USERID", params.get("USERID")), "CHECKORDERID", params.get("CHECKORDERID"));
        if (record == null)
        {
            return Handler.fail("体检记录不存在");
        }
        List<Map<String, Object>> vmas = record.get("VMAS") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) record.get("VMAS");
        return Handler.ok(State.one("RESULT", page(vmas, params.get("pageNum"), params.get("pageLimit"))));
    }

    /** 本人（USERID）的订单 CHECKORDERID，没有则 null */
    private static Map<String, Object> order(State state, Map<String, String> params)
    {
        return State.find(State.findAll(state.list("orders"), "USERID", params.get("USERID")), "CHECKORDERID", params.get("CHECKORDERID"));
    }

    /** 记下（或按 otherPayOrder 更新）一笔未付款的支付流水 */
    private static void trace(State state, Map<String, String> params)
    {
        Map<String, Object> trace = State.find(state.list("payTraces"), "OTHERPAYORDER", params.get("otherPayOrder"));
        if (trace == null)
        {
            trace = new LinkedHashMap<String, Object>();
            state.list("payTraces").add(trace);
        }
        trace.put("OTHERPAYORDER", params.get("otherPayOrder"));
        trace.put("USERID", params.get("USERID"));
        trace.put("PAYTYPE", params.get("payType"));
        trace.put("PAYITEM", params.get("payItem"));
        trace.put("PAYMONEY", params.get("payMoney"));
        trace.put("CODE", params.get("code"));
        trace.put("ISTEN", params.get("isTen"));
        trace.put("COMBOTYPE", params.get("COMBOTYPE"));
        trace.put("STATUS", "0");
    }

    /** 第 pageNumber 页（从1起），每页 limit 行 */
    private static <T> List<T> page(List<T> rows, String pageNumber, String limit)
    {
        int size = Integer.parseInt(limit);
        int from = Math.min(rows.size(), (Integer.parseInt(pageNumber) - 1) * size);
        return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static synchronized KeyPair merchantKeys() throws Exception
    {
        if (merchantKeys == null)
        {
            // The key pair is generated afresh in each process. An Alipay merchant key is
            // registered with Alipay, so signatures made with this pair do not verify against any
            // key Alipay holds.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            merchantKeys = generator.generateKeyPair();
        }
        return merchantKeys;
    }
}
