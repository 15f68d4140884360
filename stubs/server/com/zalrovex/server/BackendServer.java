/*
 * The test replacement of the app's backend (stubs/server): a JDK HTTP server on 127.0.0.1 that
 * answers the app's SOAP calls (/I-APP/app/app/<Service>?wsdl) from in-memory state, and serves
 * one placeholder picture under /pic/.
 */
package com.zalrovex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalrovex.constants.MyUAD;
import com.zalrovex.utils.WebServiceUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 应用后台的替代品。用法：new BackendServer().start()，或 BackendServer.shared()（启动一个共用的，并把应用设置指向它）。
 */
public class BackendServer
{
    /** WebServiceUtil.getMD5Key 里的密钥 */
    static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static BackendServer shared;

    private final State state;

    /** "服务/方法" → 处理 */
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    private HttpServer http;

    private byte[] picture;

    public BackendServer()
    {
        this(State.load());
    }

    public BackendServer(State state)
    {
        this.state = state;

        // 各业务区的处理类：每类一个 static register(BackendServer)，在此逐一登记。
        LoginHandlers.register(this);
        StartHandlers.register(this);
        HomeHandlers.register(this);
        StationHandlers.register(this);
        CarHandlers.register(this);
        OrderHandlers.register(this);
        CenterHandlers.register(this);
    }

    /** 回到种子数据（测试各自从同一份数据开始） */
    public BackendServer reset()
    {
        State seed = State.load();
        synchronized (state)
        {
            state.data.clear();
            state.data.putAll(seed.data);
            state.smsCodes.clear();
        }
        return this;
    }

    /** 登记 service（如 Services.MEMBER_SERVICE）的 method 的处理 */
    public void on(String service, String method, Handler handler)
    {
        handlers.put(service + "/" + method, handler);
    }

    public State state()
    {
        return state;
    }

    /** 最近发给该手机号的验证码（替代短信），没有则 null */
    public String codeFor(String phone)
    {
        synchronized (state)
        {
            return state.smsCodes.get(phone);
        }
    }

    public void start() throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/I-APP/app/app/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                soap(exchange);
            }
        });
        http.createContext("/pic/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                send(exchange, "image/png", picture());
            }
        });
        http.start();
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>"，即 data.json 中 "{BASE}" 的值 */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port();
    }

    public void stop()
    {
        http.stop(0);
    }

    /** 把应用的服务器地址设置（WebServiceUtil.WEB_D_、MyUAD.DUAN_KOU）指向本服务器 */
    public BackendServer pointApp()
    {
        WebServiceUtil.WEB_D_ = "127.0.0.1";
        MyUAD.DUAN_KOU = ":" + port() + "/";
        return this;
    }

    /** 启动（仅首次）一个共用的服务器，并把应用设置指向它 */
    public static synchronized BackendServer shared()
    {
        if (shared == null)
        {
            BackendServer server = new BackendServer();
            try
            {
                server.start();
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            shared = server;
        }
        return shared.pointApp();
    }

    /** 签名：按键排序的参数值（signMsg 除外）加密钥，MD5 十六进制（同 WebServiceUtil.getMD5Key） */
    public static String sign(Map<String, String> params)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet())
        {
            if (!e.getKey().equals("signMsg"))
            {
                stringBuilder.append(e.getValue());
            }
        }
        stringBuilder.append(SIGN_SECRET);
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** 一次调用的答复文本 */
    String answer(String service, String method, Map<String, String> params)
    {
        // 应用只在有参数时签名（params 为 null 时什么都不发），所以无参数的调用不查签名
        if (!params.isEmpty())
        {
            String signMsg = params.remove("signMsg");
            if (signMsg == null || !signMsg.equalsIgnoreCase(sign(params)))
            {
                return Handler.fail("签名错误");
            }
        }

        Handler handler = handlers.get(service + "/" + method);
        if (handler == null)
        {
            return Handler.fail("未知的方法 " + service + "." + method);
        }

        try
        {
            synchronized (state)
            {
                return handler.handle(state, params);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Handler.fail("后台异常：" + e);
        }
    }

    private void soap(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        String namespace = "";
        String method = "";
        String text;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element body = (Element) document.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();

            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling()))
            {
                // i:nil 的参数是 null（应用签名时把它算作 "null"）
                boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
                params.put(p.getLocalName(), nil ? null : p.getTextContent());
            }
            text = answer(service, method, params);
        }
        catch (Exception e)
        {
            text = Handler.fail("请求无法解析：" + e);
        }
        text = text.replace("{BASE}", baseUrl());

        String envelope = "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><n0:" + method + "Response xmlns:n0=\"" + escape(namespace)
                + "\"><return>" + escape(text) + "</return></n0:" + method + "Response></soap:Body></soap:Envelope>";
        send(exchange, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** node 或其后第一个元素节点 */
    private static Element firstElement(Node node)
    {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
        {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** 占位图：64×64 纯色 PNG */
    private synchronized byte[] picture() throws IOException
    {
        if (picture == null)
        {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++)
            {
                for (int x = 0; x < 64; x++)
                {
                    image.setRGB(x, y, 0x4a90d9);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            picture = out.toByteArray();
        }
        return picture;
    }
}
