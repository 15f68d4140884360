/*
 * Gathers helpers shared across screens: a custom centred toast, a handler that opens the login
 * screen, lenient type conversion, parsing of JSON server replies, a UUID without dashes and the
 * great-circle distance from the stored location. A server reply may carry a status prefix of one
 * digit and an underscore, and getResultContent strips it before every JSON parse. The parse
 * helpers then recurse through toMap, toList and toStringList and return empty collections on
 * error. setContext must run before the toast or the login handler is used, because both read the
 * static context.
 */
package com.zalrovex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovex.R;
import com.zalrovex.activity.main.LoginActivity;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LocationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 公共工具：提示框、登录跳转、类型转换、JSON 解析与生成、UUID、距离计算
 */
public class ToolUtil
{
    /**
     * 提示框类型：成功
     */
    public static final int RIGHT = 1;

    /**
     * 提示框类型：错误
     */
    public static final int WRONG = 0;

    /**
     * 地球半径（米）
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Set by setContext and read by ToastMessage and toLoginHandler.
     */
    private static Context context;

    /**
     * 保存应用上下文（MyApplication 中调用）
     */
    public static void setContext(Context mContext)
    {
        context = mContext;
    }

    /**
     * 转到登录界面，任何地方 sendEmptyMessage(0) 即可
     */
    public static Handler toLoginHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The handler is built on the main looper, so a message sent from any thread opens the
            // login screen on the UI thread, whatever its what value; NEW_TASK lets a context that
            // is not an activity start it.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    /**
     * 自定义提示框，type 为 RIGHT 或 WRONG
     */
    public static void ToastMessage(String message, int type)
    {
        // Inflated without a parent because the view is handed straight to the Toast.
        View view = LayoutInflater.from(context).inflate(R.layout.my_toast_show_view, null);

        ImageView typeImage = (ImageView) view.findViewById(R.id.typeImage);
        TextView messageView = (TextView) view.findViewById(R.id.messageView);

        // Any type other than RIGHT shows the wrong icon.
        typeImage.setImageResource(type == RIGHT ? R.drawable.right_circle_white_icon : R.drawable.wrong_circle_white_icon);
        messageView.setText(message);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 转为字符串，null 时返回 ""
     */
    public static String changeString(Object object)
    {
        return StringUtil.changeString(object);
    }

    /**
     * 转为整数，null 或不是整数时返回 -1
     */
    public static int changeInteger(Object object)
    {
        // Numbers are truncated by intValue, so 3.9 gives 3; other values are parsed from their
        // trimmed text, so " 12 " gives 12 while "3.9" and null give -1.
        if (object instanceof Number)
        {
            return ((Number) object).intValue();
        }

        try
        {
            return Integer.parseInt(changeString(object).trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * 转为布尔值：true、"true" 或 1 为 true，其余（含 null）为 false
     */
    public static boolean changeBoolean(Object object)
    {
        if (object instanceof Boolean)
        {
            return (Boolean) object;
        }

        String str = changeString(object).trim();

        // Only "true" in any letter case or exactly "1" count as true; "yes" or "2" give false.
        return str.equalsIgnoreCase("true") || str.equals("1");
    }

    /**
     * 转为小数，null 或不是数字时返回 0
     */
    public static double changeDouble(Object object)
    {
        // Other values are parsed from their trimmed text, so " 2.5 " gives 2.5, and "abc" or null
        // give 0.
        if (object instanceof Number)
        {
            return ((Number) object).doubleValue();
        }

        try
        {
            return Double.parseDouble(changeString(object).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * 去掉web返回值前面的状态（如 "1_"），null 时返回 ""
     */
    public static String getResultContent(String result)
    {
        if (result == null)
        {
            return "";
        }

        // Removes only a single leading digit and underscore: "1_{...}" becomes "{...}", while
        // "10_x" stays unchanged because a second digit follows the first.
        return result.replaceFirst("^\\d_", "");
    }

    /**
     * 把json对象（可带 "1_" 前缀）转为Map；出错时返回空Map
     */
    public static Map<String, Object> analyseJsonToMap(String json)
    {
        try
        {
            // A reply with no JSON object after the prefix, such as "0_", makes the JSONObject
            // constructor throw, and the method returns the empty map.
            return toMap(new JSONObject(getResultContent(json)), null);
        }
        catch (JSONException e)
        {
            MyLog.show("解析json异常：" + json);
        }

        return new HashMap<String, Object>();
    }

    /**
     * 只取json对象中指定的键；出错时返回空Map
     */
    public static Map<String, Object> analyseJsonObject(String json, String[] keys)
    {
        try
        {
            return toMap(new JSONObject(getResultContent(json)), keys);
        }
        catch (JSONException e)
        {
            MyLog.show("解析json异常：" + json);
        }

        return new HashMap<String, Object>();
    }

    /**
     * 取json对象中 key 下的对象数组；出错或没有时返回空列表
     */
    public static ArrayList<Map<String, Object>> analyseJsonArray(String json, String key)
    {
        // Passing null keys keeps every key of each array element.
        return analyseJsonArray(json, key, null);
    }

    /**
     * 取json对象中 key 下的对象数组，每个对象只保留 keys 中的键
     */
    public static ArrayList<Map<String, Object>> analyseJsonArray(String json, String key, String[] keys)
    {
        try
        {
            // getJSONArray throws when the key is missing or its value is not an array, and the
            // method then returns the empty list.
            return toList(new JSONObject(getResultContent(json)).getJSONArray(key), keys);
        }
        catch (JSONException e)
        {
            MyLog.show("解析json数组异常：" + key + "  " + json);
        }

        return new ArrayList<Map<String, Object>>();
    }

    /**
     * 取json对象中 key 下的普通值数组（字符串、数字），每个值转为字符串
     */
    public static ArrayList<String> analyseArray(String json, String key)
    {
        try
        {
            // Each element becomes text through toStringList; a missing key or a value that is not
            // an array returns the empty list.
            return toStringList(new JSONObject(getResultContent(json)).getJSONArray(key));
        }
        catch (JSONException e)
        {
            MyLog.show("解析json数组异常：" + key + "  " + json);
        }

        return new ArrayList<String>();
    }

    /**
     * Map 转为json对象字符串
     */
    public static String mapToJson(Map<String, Object> map)
    {
        // The JSONObject constructor also wraps nested maps and collections found in the values.
        return new JSONObject(map).toString();
    }

    /**
     * 列表转为 {"key":[{...},...]}
     */
    public static String listMapToJson(List<Map<String, Object>> list, String key)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // If the put fails, the method returns "{}".
            jsonObject.put(key, new JSONArray(list));
        }
        catch (JSONException e)
        {
            MyLog.show("生成json异常：" + key);
        }

        return jsonObject.toString();
    }

    /**
     * 32位不带横线的UUID
     */
    public static String getUUID()
    {
        // Removing the four dashes from the 36-character canonical form leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 当前位置到指定经纬度的距离（米）
     */
    public static double Distance(double latitude, double longitude)
    {
        // Reads the shared stored location; when nothing has been located or loaded, both values
        // are 0 and the distance is measured from latitude 0, longitude 0.
        double myLatitude = Math.toRadians(LocationInfo.getInstance().getLocationInfo().getLatitude());
        double myLongitude = Math.toRadians(LocationInfo.getInstance().getLocationInfo().getLongitude());
        double otherLatitude = Math.toRadians(latitude);
        double otherLongitude = Math.toRadians(longitude);

        double a = myLatitude - otherLatitude;
        double b = myLongitude - otherLongitude;

        // Haversine formula: s is the central angle in radians, and multiplying it by the radius
        // in metres gives the arc length. For example, two points one degree of latitude apart
        // give s ≈ 0.01745, about 111 319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(myLatitude) * Math.cos(otherLatitude) * Math.pow(Math.sin(b / 2), 2)));

        return s * EARTH_RADIUS;
    }

    // json对象转Map：对象数组转为 ArrayList<Map>，普通值数组转为 ArrayList<String>，子对象转为Map，null 转为 null，其它值转为字符串
    private static HashMap<String, Object> toMap(JSONObject jsonObject, String[] keys) throws JSONException
    {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext())
        {
            String key = iterator.next();

            // With null keys every key is kept; otherwise keys not listed are skipped. Only this
            // top level is filtered, because nested objects are converted with null keys.
            if (keys != null && !Arrays.asList(keys).contains(key))
            {
                continue;
            }

            Object value = jsonObject.get(key);
            if (value instanceof JSONArray)
            {
                JSONArray array = (JSONArray) value;
                // The first element decides the type of the whole array: an empty array becomes an
                // empty list of maps, and in an array that starts with an object any later items
                // that are not objects are dropped.
                if (array.length() == 0 || array.get(0) instanceof JSONObject)
                {
                    map.put(key, toList(array, null));
                }
                else
                {
                    map.put(key, toStringList(array));
                }
            }
            else if (value instanceof JSONObject)
            {
                map.put(key, toMap((JSONObject) value, null));
            }
            else
            {
                // isNull turns JSON null into Java null rather than the text "null"; numbers and
                // booleans become strings, so 5 gives "5".
                map.put(key, jsonObject.isNull(key) ? null : jsonObject.getString(key));
            }
        }

        return map;
    }

    private static ArrayList<Map<String, Object>> toList(JSONArray array, String[] keys) throws JSONException
    {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < array.length(); i++)
        {
            Object item = array.get(i);
            if (item instanceof JSONObject)
            {
                // Items that are not objects are skipped, so [{...}, 3] yields a list of one map.
                list.add(toMap((JSONObject) item, keys));
            }
        }

        return list;
    }

    private static ArrayList<String> toStringList(JSONArray array) throws JSONException
    {
        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < array.length(); i++)
        {
            // getString turns numbers and booleans into text, and a nested array or object into
            // its JSON text.
            list.add(array.getString(i));
        }

        return list;
    }
}
