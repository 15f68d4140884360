// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation, for running in Robolectric:
// one fix made by LocationClient (see there for where its values come from).
package com.baidu.location;

/**
 * 一次定位结果。
 */
public class BDLocation
{
    /** GPS 定位成功 */
    public static final int TypeGpsLocation = 61;

    /** 网络定位成功 */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;

    private double longitude;

    private String city;

    private int locType;

    /**
     * Only this package can build a fix; the SDK's constructor is public.
     */
    BDLocation(double latitude, double longitude, String city, int locType)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locType = locType;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    /** 城市名，如“北京市” */
    public String getCity()
    {
        return city;
    }

    public int getLocType()
    {
        return locType;
    }
}
