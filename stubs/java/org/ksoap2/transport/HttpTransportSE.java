// A small working replacement for ksoap2-android's org.ksoap2.transport.HttpTransportSE, for running in
// Robolectric: it really POSTs a SOAP 1.1 envelope with java.net.HttpURLConnection and parses the answer
// with the platform XmlPullParser (org.xmlpull.v1).
//
// Wire format (UTF-8 both ways; no XML declaration is sent):
//   POST <url as given, query such as ?wsdl included>
//   Content-Type: text/xml;charset=utf-8
//   SOAPAction: <soapAction, or "" (two quote characters) when null>
//   plus each HeaderProperty of the call.
//   request body, on one line:
//     <soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>
//     <n0:METHOD xmlns:n0="NAMESPACE"><KEY>VALUE</KEY>...</n0:METHOD></soap:Body></soap:Envelope>
//     - METHOD / NAMESPACE: the SoapObject's name and namespace;
//     - one unqualified child element per addProperty, in the order added; VALUE is value.toString()
//       with & < > escaped as &amp; &lt; &gt;; a null value is sent as <KEY i:nil="true" xmlns:i="http://www.w3.org/2001/XMLSchema-instance"/>.
//   response (HTTP 200) body:
//     <soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>
//     <n0:METHODResponse xmlns:n0="NAMESPACE"><return>TEXT</return></n0:METHODResponse></soap:Body></soap:Envelope>
//     - any prefixes may be used; the first element inside Body becomes envelope.bodyIn (a SoapObject), each
//       of its child elements a property (name, text), and envelope.getResponse() returns the first one's
//       text, i.e. TEXT.
//     - a <soap:Fault> inside Body (HTTP 200 or 500) is thrown as an IOException carrying its faultstring;
//       any other HTTP status is an IOException; a malformed answer is an XmlPullParserException.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 通过 HTTP 调用 SOAP 服务。
 */
public class HttpTransportSE
{
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private String url;

    private int timeout;

    public HttpTransportSE(String url, int timeout)
    {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * 发出 envelope.bodyOut（SoapObject），把应答体解析到 envelope.bodyIn。
     */
    public void call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException
    {
        // Values get no i:type attribute and dotNet is ignored. ksoap2 types each value unless
        // implicitTypes is set, and with dotNet it writes the method in a default namespace. This
        // call returns nothing, while ksoap2's returns the response headers.
        byte[] request = buildRequest((SoapObject) envelope.bodyOut).getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // ksoap2 also sets User-Agent, "Connection: close" and "Accept-Encoding: gzip"; this
            // stub does not.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            if (headers != null)
            {
                for (Object header : headers)
                {
                    HeaderProperty headerProperty = (HeaderProperty) header;
                    connection.setRequestProperty(headerProperty.getKey(), headerProperty.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(request.length);

            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            if (status != 200 && status != 500)
            {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
            {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try
            {
                envelope.bodyIn = parseResponse(in);
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static String buildRequest(SoapObject soapObject)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>");
        sb.append("<n0:").append(soapObject.getName()).append(" xmlns:n0=\"").append(escape(soapObject.getNamespace()).replace("\"", "&quot;")).append("\">");
        for (int i = 0; i < soapObject.getPropertyCount(); i++)
        {
            String name = soapObject.getPropertyName(i);
            Object value = soapObject.getProperty(i);
            if (value == null)
            {
                sb.append('<').append(name).append(" i:nil=\"true\" xmlns:i=\"").append(XSI).append("\"/>");
                continue;
            }
            sb.append('<').append(name).append('>');
            sb.append(escape(value.toString()));
            sb.append("</").append(name).append('>');
        }
        sb.append("</n0:").append(soapObject.getName()).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String escape(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 取 Body 里的第一个元素为应答对象，其子元素（名字、文本）为属性。
     */
    private static SoapObject parseResponse(InputStream in) throws IOException, XmlPullParserException
    {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        // 找到 Body
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, SOAP_ENV, "Envelope");
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())))
        {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
            {
                throw new XmlPullParserException("SOAP Body not found");
            }
        }

        if (parser.nextTag() != XmlPullParser.START_TAG)
        {
            return null;
        }
        SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG)
        {
            String name = parser.getName();
            result.addProperty(name, parser.nextText());
        }

        // ksoap2 instead stores a SoapFault, which is an IOException, in bodyIn, and getResponse()
        // throws it.
        if ("Fault".equals(result.getName()))
        {
            for (int i = 0; i < result.getPropertyCount(); i++)
            {
                if ("faultstring".equals(result.getPropertyName(i)))
                {
                    throw new IOException("SOAP fault: " + result.getProperty(i));
                }
            }
            throw new IOException("SOAP fault");
        }
        return result;
    }
}
