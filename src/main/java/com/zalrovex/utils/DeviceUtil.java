/*
 * Reads the screen width in pixels from the display metrics of the given context.
 */
package com.zalrovex.utils;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceUtil
{
    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
