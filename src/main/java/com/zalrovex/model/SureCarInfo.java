/*
 * Keeps the check items chosen on the car-confirmation screen, each a map with keys such as
 * CHECKITEMDIRECTORYID, CHECKFEE and ISBUY, in a static list backed by a JSON string stored in
 * SettingInfo under sureCarInfo. Every change follows one path: edit the list, save the whole list
 * as JSON through SettingInfo.addString, then reload the list from that string. initInstance
 * should come after SettingInfo.initInstance, otherwise the settings map is still empty and
 * nothing is loaded. getMoney, getBuyData, isHaveWQJC and isNoChooseItem all work only on entries
 * whose ISBUY flag is true.
 */
package com.zalrovex.model;

import android.content.Context;

import com.zalrovex.utils.ToolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 确车界面用户操作数据采集类
 * 
 */
public class SureCarInfo implements Serializable
{
    private Context applicationContext;

    /**
     * Static and shared by every instance; setSureCarData clears this list and then replaces the
     * reference, so a list obtained earlier from getSureCarInfo ends up empty and stops following
     * later changes.
     */
    private static ArrayList<Map<String, Object>> sureCarInfo = new ArrayList<Map<String, Object>>();

    private static SureCarInfo instance = null;

    /**
     * 接口返回对应的key
     */
    public static final String SURE_CAR_INFO = "sureCarInfo";

    public SureCarInfo(Context applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    /**
     * Only the first Context passed is kept; later calls just reload the list from settings.
     */
    public static void initInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SureCarInfo(context);
        }

        setSureCarData();
    }

    public static SureCarInfo getInstance()
    {
        return instance;
    }

    public ArrayList<Map<String, Object>> getSureCarInfo()
    {
        return sureCarInfo;
    }

    /**
     * 查询用户已经添加的检测项目，每次添加检测项目变动都要调用这个接口
     */
    private static void setSureCarData()
    {
        String sureCarInfoStr = SettingInfo.getInstance().getString(SURE_CAR_INFO, "");

        // An empty or missing string leaves the list as it is; clear therefore empties the list
        // itself before saving the empty string.
        if (sureCarInfoStr != null && sureCarInfoStr.length() > 0)
        {
            sureCarInfo.clear();

            sureCarInfo = ToolUtil.analyseJsonArray(sureCarInfoStr, SURE_CAR_INFO);
        }
    }

    /**
     * 清空
     */
    public void clear()
    {
        sureCarInfo.clear();

        SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO, "");
    }

    /**
     * 获取数量
     */
    public int getCount()
    {
        return sureCarInfo.size();
    }

    /**
     * 从Setting里面刷新检测项目列表
     */
    public void refreshData()
    {
        setSureCarData();
    }

    /**
     * 添加
     */
    public void add(Map<String, Object> item)
    {
        for (Map<String, Object> tempItem : sureCarInfo)
        {
            // The new item's id, made text by ToolUtil.changeString, is compared with equals
            // against the stored value without conversion. On a match the existing entry is only
            // marked bought and the list saved; the passed item is not added, so the same id is
            // not listed twice.
            if (ToolUtil.changeString(item.get("CHECKITEMDIRECTORYID")).equals(tempItem.get("CHECKITEMDIRECTORYID")))
            {
                tempItem.put("ISBUY", true);
                SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO,
                        ToolUtil.listMapToJson(sureCarInfo, SURE_CAR_INFO));
                return;
            }
        }

        // A newly added item starts with empty content and selected, so its fee counts in getMoney
        // at once.
        item.put("CHECKITEMCONTENT", "");
        item.put("ISBUY", true);

        sureCarInfo.add(item);

        SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO,
                ToolUtil.listMapToJson(sureCarInfo, SURE_CAR_INFO));

        // 由SETTING读取确车的数据
        setSureCarData();
    }

    /**
     * 删除
     */
    public void delete(int position)
    {
        sureCarInfo.remove(position);

        SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO,
                ToolUtil.listMapToJson(sureCarInfo, SURE_CAR_INFO));

        setSureCarData();
    }

    /**
     * 删除
     */
    public void delete(Map<String, Object> item)
    {
        // List.remove compares maps by their entries, so the first entry with the same keys and
        // values is removed even if it is a different object.
        sureCarInfo.remove(item);

        SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO,
                ToolUtil.listMapToJson(sureCarInfo, SURE_CAR_INFO));

        setSureCarData();
    }

    /**
     * 设置确车页面的checkbox
     */
    public void setChoose(int position, boolean flag)
    {
        sureCarInfo.get(position).put("ISBUY", flag);

        SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO,
                ToolUtil.listMapToJson(sureCarInfo, SURE_CAR_INFO));

        setSureCarData();
    }

    /**
     * 计算确车页面中选择项目的总钱数
     */
    public double getMoney()
    {
        // Example: two items with CHECKFEE 100 and 50, only the first with ISBUY true, give 100.0.
        double money = 0;

        for (Map<String, Object> temp : sureCarInfo)
        {
            if (ToolUtil.changeBoolean(temp.get("ISBUY")))
            {
                money += ToolUtil.changeDouble(temp.get("CHECKFEE"));
            }
        }

        return money;
    }

    /**
     * 移除已经购买的项目
     */
    public void removeBuyed()
    {
        // Chosen items are gathered first and deleted in a second loop, since removing inside a
        // for-each over the list would throw ConcurrentModificationException. Each delete reloads
        // the list with new maps, and the later deletes still match because removal compares
        // contents.
        ArrayList<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

        for (Map<String, Object> itemMap : SureCarInfo.getInstance().getSureCarInfo())
        {
            // 如果已经购买
            if (ToolUtil.changeBoolean(itemMap.get("ISBUY")))
            {
                itemList.add(itemMap);
            }
        }

        for (Map<String, Object> itemMap : itemList)
        {
            delete(itemMap);
        }

        SettingInfo.getInstance().addString(applicationContext, SURE_CAR_INFO,
                ToolUtil.listMapToJson(sureCarInfo, SURE_CAR_INFO));

        // 由SETTING读取确车的数据
        setSureCarData();
    }

    /**
     * 获取需要提交到服务端的selectData
     */
    public ArrayList<Map<String, Object>> getBuyData()
    {
        ArrayList<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

        for (Map<String, Object> itemMap : SureCarInfo.getInstance().getSureCarInfo())
        {
            // 如果已经购买
            if (ToolUtil.changeBoolean(itemMap.get("ISBUY")))
            {
                // DISCOUNT is set to the full fee on the map inside the list, so the change shows
                // in the list but is not written to settings until some later save.
                itemMap.put("DISCOUNT", itemMap.get("CHECKFEE"));
                itemList.add(itemMap);
            }
        }

        return itemList;
    }

    /**
     * 检查是否包含玩全检查
     */
    public boolean isHaveWQJC()
    {
        boolean isHave = false;

        // The reference item comes from the separate WQJC setting holding one JSON object; the
        // result is true when any chosen item has the same CHECKITEMDIRECTORYID, both sides
        // compared as text.
        Map<String, Object> itemMap = ToolUtil.analyseJsonToMap(SettingInfo.getInstance().getString(SettingInfo.WQJC, ""));

        for (Map<String, Object> item : SureCarInfo.getInstance().getSureCarInfo())
        {
            // 如果已经购买
            if (ToolUtil.changeBoolean(item.get("ISBUY")))
            {
                if (ToolUtil.changeString(item.get("CHECKITEMDIRECTORYID")).equals(ToolUtil.changeString(itemMap.get("CHECKITEMDIRECTORYID"))))
                {
                    isHave = true;
                    break;
                }
            }
        }

        return isHave;
    }

    /**
     * 判断确车列表是否为空
     */
    public boolean isEmpty()
    {
        return sureCarInfo == null || sureCarInfo.isEmpty();
    }
    
    /**
     * 判断确车列表无选择项目
     */
    public boolean isNoChooseItem()
    {
        if (sureCarInfo == null || sureCarInfo.isEmpty())
        {
            return true;
        }
        else
        {
            for (Map<String, Object> temp : sureCarInfo)
            {
                if(ToolUtil.changeBoolean(temp.get("ISBUY")))
                {
                    return false;
                }
            }
            
            return true;
        }
    }
}
