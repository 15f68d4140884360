// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: part of a small working SOAP client
// (see org.ksoap2.transport.HttpTransportSE) that replaces the ksoap2 library for running in Robolectric.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 SOAP 元素：命名空间、名字和按加入顺序排列的子属性（名字、值）。
 * 请求时是方法元素，应答时是 METHODResponse 元素（值为子元素的文本）。
 */
public class SoapObject
{
    private String namespace;

    private String name;

    private List<String> propertyNames = new ArrayList<String>();

    private List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value)
    {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    public int getPropertyCount()
    {
        return propertyNames.size();
    }

    public String getPropertyName(int index)
    {
        return propertyNames.get(index);
    }

    public Object getProperty(int index)
    {
        // For parsed answers these values are Strings, while ksoap2 gives SoapPrimitive objects.
        return propertyValues.get(index);
    }
}
