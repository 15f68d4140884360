// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: part of a small working
// SOAP client (see org.ksoap2.transport.HttpTransportSE) that replaces the ksoap2 library for running in Robolectric.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * 带请求对象的信封。getResponse() 返回应答体的第一个子元素（即 &lt;return&gt;）的文本。
 */
public class SoapSerializationEnvelope extends SoapEnvelope
{
    /**
     * 真实库中控制 .NET 风格的序列化；本客户端的线上格式是固定的（见 HttpTransportSE），不受它影响。
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /**
     * 应答体的第一个属性（String），应答体为空时返回 null。
     */
    public Object getResponse()
    {
        // ksoap2 returns a Vector when there are several properties.
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
        {
            return null;
        }
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
