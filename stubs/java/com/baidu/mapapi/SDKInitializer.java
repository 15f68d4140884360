// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer, for running in Robolectric:
// there is no map engine to start, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
    public static void initialize(Context context)
    {
    }
}
