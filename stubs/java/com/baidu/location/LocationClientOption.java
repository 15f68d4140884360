// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption, for running in Robolectric:
// it keeps the options set; the stand-in LocationClient makes one fix per request whatever they are.
package com.baidu.location;

/**
 * 定位参数。
 */
public class LocationClientOption
{
    public enum LocationMode
    {
        /**
         * Only this mode exists here; the SDK also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    private LocationMode locationMode;

    private String coorType;

    private boolean openGps;

    private int scanSpan;

    private boolean isNeedAddress;

    private boolean needDeviceDirect;

    public void setLocationMode(LocationMode locationMode)
    {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType)
    {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps)
    {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan)
    {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress)
    {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect)
    {
        this.needDeviceDirect = needDeviceDirect;
    }
}
