// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener, for running in Robolectric
// (see LocationClient).
package com.baidu.location;

/**
 * 定位结果回调。
 */
public interface BDLocationListener
{
    void onReceiveLocation(BDLocation location);
}
