/*
 * Stores app settings in a private SharedPreferences file and mirrors them in a map held by one
 * shared instance. Reads go only to the map, so initInstance must run first to copy every stored
 * entry in; writes commit to the file and update the map only when the commit succeeds.
 */
package com.zalrovex.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SettingInfo implements Serializable
{
    // 设置表名
    public static final String SETTING_NAME = "SettingInfo";

    /**
     * Built at class load, so getInstance never returns null, but before initInstance its map is
     * empty and every read gives the default.
     */
    private static SettingInfo setting = new SettingInfo();

    public static final String CAR_HOT_BRAND = "carHotBrand";

    public static final String REQUEST_UUID = "requestUuid";
    
    public static final String LOGIN_REMBER = "LoginRember";

    public static final String LOGIN_CODE = "LoginCODE";

    // 确车环节中，最后一个标签记录每次添加车的类型
    public static final String HOME_PAGE_CHECK_KIND = "checkKind";
    // 默认选择车
    public static final String DEFAULT_CAR = "defaultCar";

    // 广告地址
    public static final String ADV_URL = "adverUrl";

    // 所有品牌车
    public static final String CAR_ALL_BRAND = "carAllBrand";

    // 玩全检查地址
    public static final String WQJC = "wqjc";

    // 分享地址
    public static final String SHARE_URL = "shareUrl";

    // 最近搜索
    public static final String NEARLY_SEARCH = "NearlySearch";

    private Map<String, Object> values = null;

    private SettingInfo()
    {
        values = new HashMap<String, Object>();
    }

    /**
     * 初始化
     */
    public static SettingInfo initInstance(Context context)
    {
        setting.init(context);
        return setting;
    }

    /**
     * 调用方法
     */
    public static SettingInfo getInstance()
    {
        return setting;
    }

    /**
     * 初始化
     */
    private synchronized void init(Context context)
    {
        SharedPreferences shared = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        
        if (shared.getAll() != null)
        {
            Iterator<String> ita = shared.getAll().keySet().iterator();
            while (ita.hasNext())
            {
                String key = ita.next();
                values.put(key, shared.getAll().get(key));
            }
        }
        
        // Runs on every init, so carAllBrand always starts as an empty string, in the file and in
        // the map, whatever was saved before.
        getInstance().addString(context, CAR_ALL_BRAND, "");
    }

    /**
     * 添加字符串类型数据(若存在则覆盖之)
     */
    public void addString(Context context, String key, String value)
    {
        SharedPreferences shared = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = shared.edit();
        edit.putString(key, value);

        // commit writes synchronously and returns false on failure, in which case the map keeps
        // its old value for this key.
        if (edit.commit())
        {
            values.put(key, value);
        }
    }

    /**
     * 获取字符串类型数据(若不存在则返回默认值 defValue)
     */
    public String getString(String key, String defValue)
    {
        if (contains(key))
        {
            // toString turns a non-String value into text, e.g. a stored Boolean true comes back
            // as "true".
            return values.get(key).toString();
        }
        else
        {
            return defValue;
        }
    }

    /**
     * 添加布尔类型数据(若存在则覆盖之)
     */
    public void addBoolean(Context context, String key, boolean value)
    {
        SharedPreferences shared = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean(key, value);

        if (edit.commit())
        {
            values.put(key, value);
        }
    }

    /**
     * 获取布尔类型数据(若不存在则返回默认值 defValue)
     */
    public boolean getBoolean(String key, boolean defValue)
    {
        if (contains(key))
        {
            Object result = values.get(key);

            // A Boolean is returned as stored and a String is parsed, "true" in any letter case
            // giving true and other text false; any other type or a missing key gives defValue.
            if (result instanceof Boolean)
            {
                defValue = (Boolean) result;
            }
            else if (result instanceof String)
            {
                defValue = new Boolean(((String) result));
            }
        }

        return defValue;
    }

    /**
     * 判断是否包含某项
     */
    private boolean contains(String key)
    {
        return values.containsKey(key);
    }
}
