/*
 * The test replacement of the app's backend (stubs/server): one web method's handler.
 */
package com.zalrovex.server;

import java.util.Map;

/**
 * 一个 web 方法的处理：读请求参数（不含 signMsg），改或读内存状态，返回调用方读取的文本
 * （成功 "1_<json>"，拒绝 "0_<信息>"）。返回文本中的 "{BASE}" 由服务器换成自己的地址。
 * 抛出的异常由服务器答成 "0_后台异常：..."。
 */
public interface Handler
{
    String handle(State state, Map<String, String> params) throws Exception;

    /** "1_" + 内容；内容为 Map/List 时转成 JSON，字符串原样。 */
    static String ok(Object payload)
    {
        return "1_" + (payload instanceof String ? (String) payload : State.json(payload));
    }

    /** "0_" + 信息 */
    static String fail(String message)
    {
        return "0_" + message;
    }
}
