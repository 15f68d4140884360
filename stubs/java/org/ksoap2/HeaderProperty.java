// Stand-in for ksoap2-android's org.ksoap2.HeaderProperty: part of a small working SOAP client
// (see org.ksoap2.transport.HttpTransportSE) that replaces the ksoap2 library for running in Robolectric.
package org.ksoap2;

/**
 * 一个 HTTP 请求头（键、值），随请求一起发出。
 */
public class HeaderProperty
{
    private String key;

    private String value;

    public HeaderProperty(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
