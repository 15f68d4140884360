// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the location device), for running
// in Robolectric. start() and requestLocation() (once started) each deliver ONE BDLocation to every registered
// listener, posted to the main looper (like a device, the fix arrives after the call returns). stop() drops a
// fix not yet delivered. The fix is read when delivered from the system properties
//   zalrovex.lat  (default 39.9042), zalrovex.lng (default 116.4074), zalrovex.city (default 北京市),
// with getLocType() == BDLocation.TypeNetWorkLocation (161, success). The option's scan span is not repeated.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。
 */
public class LocationClient
{
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationClientOption option;

    private boolean started;

    /**
     * The context is ignored; the SDK's client binds its location service with it.
     */
    public LocationClient(Context context)
    {
    }

    public void registerLocationListener(BDLocationListener listener)
    {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option)
    {
        this.option = option;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void start()
    {
        started = true;
        postLocation();
    }

    public void stop()
    {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * @return 0 请求已发出；1 客户端未启动
     */
    public int requestLocation()
    {
        if (!started)
        {
            return 1;
        }
        postLocation();
        return 0;
    }

    private void postLocation()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("zalrovex.lat", "39.9042")),
                        Double.parseDouble(System.getProperty("zalrovex.lng", "116.4074")), System.getProperty("zalrovex.city", "北京市"),
                        BDLocation.TypeNetWorkLocation);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
                {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
