/*
 * The test replacement of the app's backend (stubs/server): its in-memory state, seeded from
 * stubs/server/data.json.
 */
package com.zalrovex.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内存状态。data.json 的每个顶层键（"members"、"stations"……）成为 data 中的一项：
 * JSON 对象转成 LinkedHashMap，数组转成 ArrayList，null 转成 null，其余值原样（String、Integer、Boolean……）。
 * 图片地址写成 "{BASE}/pic/x.png"，服务器答复时换成自己的地址。
 */
public class State
{
    public static final String DATA_FILE = "stubs/server/data.json";

    /** 顶层键 → 值（多为行的列表） */
    public final Map<String, Object> data = new LinkedHashMap<String, Object>();

    /** 手机号 → 最近发出的验证码 */
    public final Map<String, String> smsCodes = new HashMap<String, String>();

    /** 上传的图片：/pic/ 之后的文件名 → JPEG 字节 */
    public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    /** nextId() 从这里往上数；data.json 里的编号应小于它 */
    private long lastId = 100000;

    /** 读项目根目录下的 stubs/server/data.json（Maven 以项目根为工作目录） */
    public static State load()
    {
        File file = new File(DATA_FILE);
        try
        {
            if (!file.exists())
            {
                // 类在 target/test-classes 下时，项目根在其上两级
                File classes = new File(State.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                file = new File(classes, "../../" + DATA_FILE);
            }
            return fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("读不了 " + file + "：" + e, e);
        }
    }

    public static State fromJson(String text) throws JSONException
    {
        State state = new State();
        JSONObject root = new JSONObject(text);
        Iterator<String> keys = root.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            state.data.put(key, toJava(root.get(key)));
        }
        return state;
    }

    /** 名为 key 的行列表（可改）；没有时建一个空的 */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String key)
    {
        Object value = data.get(key);
        if (value == null)
        {
            value = new ArrayList<Map<String, Object>>();
            data.put(key, value);
        }
        return (List<Map<String, Object>>) value;
    }

    /** USERID 为 userId 的会员，没有则 null */
    public Map<String, Object> member(String userId)
    {
        return find(list("members"), "USERID", userId);
    }

    /** 新编号（字符串） */
    public synchronized String nextId()
    {
        lastId++;
        return String.valueOf(lastId);
    }

    /** 只有一个键的答复对象 */
    public static Map<String, Object> one(String key, Object value)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    /** row 中 keys 所列的键（值可为 null） */
    public static Map<String, Object> pick(Map<String, Object> row, String... keys)
    {
        Map<String, Object> picked = new LinkedHashMap<String, Object>();
        for (String key : keys)
        {
            picked.put(key, row.get(key));
        }
        return picked;
    }

    /** 第一行 row.get(key) 与 value 按字符串相等者，没有则 null */
    public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value)
    {
        for (Map<String, Object> row : list)
        {
            if (same(row.get(key), value))
            {
                return row;
            }
        }
        return null;
    }

    /** 所有 row.get(key) 与 value 按字符串相等的行（新列表，行本身不复制） */
    public static List<Map<String, Object>> findAll(List<Map<String, Object>> list, String key, Object value)
    {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : list)
        {
            if (same(row.get(key), value))
            {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean same(Object a, Object b)
    {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** Map / List / 标量 → JSON 文本 */
    public static String json(Object value)
    {
        return toJson(value).toString();
    }

    private static Object toJson(Object value)
    {
        try
        {
            if (value instanceof Map)
            {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                {
                    object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                }
                return object;
            }
            if (value instanceof List)
            {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value)
                {
                    array.put(toJson(item));
                }
                return array;
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return value == null ? JSONObject.NULL : value;
    }

    private static Object toJava(Object value) throws JSONException
    {
        if (value instanceof JSONObject)
        {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++)
            {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
