/*
 * Rejects clicks that come too soon after the last accepted one, using one timestamp shared by the
 * whole app.
 */
package com.zalrovex.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class FastDoubleClickUtil
{
    // 两次点击的最小间隔（毫秒）
    private static final long CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * 距上一次有效点击不足 CLICK_INTERVAL 时返回 true（本次点击应忽略）
     */
    public synchronized static boolean isFastDoubleClick()
    {
        long time = SystemClock.uptimeMillis();
        long timeD = time - lastClickTime;
        // With the 500 ms interval, clicks at 1000 and 1300 ms make the second return true without
        // moving lastClickTime, and a click at 1600 ms passes; a gap of 0 also passes.
        if (0 < timeD && timeD < CLICK_INTERVAL)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
