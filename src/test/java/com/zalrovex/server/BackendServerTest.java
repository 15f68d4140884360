/*
 * Calls the backend replacement over HTTP through the ksoap2 client, building each request as the
 * app's client does, and checks the answer's prefix: 1_ for an accepted call, 0_ for a refusal.
 * One test sends a wrong signMsg, then one computed by BackendServer.sign, and then an unknown
 * method. The other sends the same refused call 2000 times and needs every one answered.
 */
package com.zalrovex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrovex.AppTestSupport;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;

/** The backend replacement answers every call, checks signMsg and refuses what it does not know, through the ksoap2 replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest
{
    /** As WebServiceUtil calls: each call asks the server to close the connection after its answer */
    private String call(String service, String method, Map<String, String> params) throws Exception
    {
        // The running server; its baseUrl is where the transport below is pointed.
        BackendServer server = AppTestSupport.server();
        SoapObject request = new SoapObject("http://service.app.vendor.example/", method);
        for (Map.Entry<String, String> e : params.entrySet())
        {
            request.addProperty(e.getKey(), e.getValue());
        }
        // SOAP 1.0 envelope with the request as body; after call returns, the same envelope holds
        // the response.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        envelope.setOutputSoapObject(request);
        // 5000 ms timeout; the Connection: close header makes each call end its connection after
        // the answer.
        new HttpTransportSE(server.baseUrl() + "/I-APP/app/app/" + service + "?wsdl", 5000).call(null, envelope, Collections.singletonList(new HeaderProperty("Connection", "close")));
        return envelope.getResponse().toString();
    }

    @Test
    public void refusesABadSignatureAndAnUnknownMethod() throws Exception
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phoneNumber", "13900000000");
        // A fixed signature that does not match these params: the server must refuse with 0_.
        params.put("signMsg", "0123456789abcdef0123456789abcdef");
        assertTrue(call("MemberService", "getPhoneVerificationCode", params).startsWith("0_"));
        // The refused request stored no verification code for this number.
        assertEquals(null, AppTestSupport.server().codeFor("13900000000"));

        // Replaced by BackendServer.sign over these params, so the same request is now accepted
        // with 1_.
        params.put("signMsg", BackendServer.sign(params));
        assertTrue(call("MemberService", "getPhoneVerificationCode", params).startsWith("1_"));
        // The signature is valid, so this 0_ comes from the unknown method name.
        assertTrue(call("MemberService", "noSuchMethod", params).startsWith("0_"));
    }

    @Test
    public void answersEveryCallInARow() throws Exception
    {
        // JDK's HttpServer lost about one in a thousand of such calls before reading them
        for (int i = 0; i < 2000; i++)
        {
            // An empty params map to an unknown method must come back refused on every pass; an
            // unanswered call fails the loop.
            assertTrue(call("MemberService", "noSuchMethod", new LinkedHashMap<String, String>()).startsWith("0_"));
        }
    }
}
