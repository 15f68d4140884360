// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: part of a small working SOAP client
// (see org.ksoap2.transport.HttpTransportSE) that replaces the ksoap2 library for running in Robolectric.
package org.ksoap2;

/**
 * SOAP 信封：bodyOut 为要发出的请求体，bodyIn 为解析出的应答体（由 HttpTransportSE 填入）。
 */
public class SoapEnvelope
{
    /** SOAP 1.0 版本（本客户端按 SOAP 1.1 的信封格式发送） */
    public static final int VER10 = 100;

    public int version;

    public Object bodyIn;

    public Object bodyOut;

    /**
     * 真实库中这是 SOAP 的 encodingStyle 属性（不是字符集）；本客户端不写出它，线上一律 UTF-8。
     */
    public String encodingStyle;

    public SoapEnvelope(int version)
    {
        // ksoap2 also picks its envelope namespaces from the version here.
        this.version = version;
    }
}
