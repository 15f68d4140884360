/*
 * Holds the fixed display strings that the UI looks up by server-side codes: plate colour, booking
 * time slot, member grade and service package. The arrays are indexed by those codes, and the
 * service names come as a map keyed by package type.
 */
package com.zalrovex.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面上使用的固定文字：车牌颜色、预约时间段、会员等级、服务（套餐）名称。
 */
public class MyConstants {

    /**
     * 车牌颜色简称，下标为车牌颜色代码 PZYS（0 蓝、1 黑、2 白、3 黄），显示在车牌号后的括号里
     */
    public static final String[] CAR_COLOR = { "蓝", "黑", "白", "黄" };

    /**
     * 可选的车牌颜色，顺序与 CAR_COLOR 相同（选择列表的位置即 PZYS）
     */
    public static final String[] CAR_PLATE_COLOR = { "蓝色", "黑色", "白色", "黄色" };

    /**
     * 预约时间段，下标为服务端 DATESET 中的时间段序号
     */
    public static final String[] APP_TIMES = { "08:00-09:00", "09:00-10:00", "10:00-11:00", "11:00-12:00",
            "13:00-14:00", "14:00-15:00", "15:00-16:00", "16:00-17:00" };

    /**
     * 会员等级名称，下标为 MEMBERLEVEL（与图标 member_grade_0..2_icon 对应）
     */
    public static final String[] MEMBER_GRADE_STR = { "普通会员", "银卡会员", "金卡会员" };

    /**
     * 服务名称，键为 COMBOTYPE（0 为年卡，其余为体检套餐）
     */
    public static Map<Integer, String> SERVICES() {
        // A new map is built on each call, so a caller may change its copy without affecting
        // others; key 0 is the annual card and keys 1 to 3 are the packages.
        Map<Integer, String> services = new HashMap<Integer, String>();
        services.put(0, "年卡");
        services.put(1, "套餐一");
        services.put(2, "套餐二");
        services.put(3, "套餐三");
        return services;
    }
}
