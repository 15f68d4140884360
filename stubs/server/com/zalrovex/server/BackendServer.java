/*
 * The test replacement of the app's backend (stubs/server): a small HTTP server on 127.0.0.1 that
 * answers the app's SOAP calls (/I-APP/app/app/<Service>?wsdl) from in-memory state, and serves
 * pictures under /pic/ (uploaded avatars, else one placeholder).
 */
package com.zalrovex.server;

import com.zalrovex.constants.MyUAD;
import com.zalrovex.utils.WebServiceUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    private ServerSocket http;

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
            state.pictures.clear();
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

    /**
     * 每个连接一个线程，答一个请求后关闭。不用 JDK 的 com.sun.net.httpserver：对带 "Connection: close"
     * 的请求（应用的每次调用都带），它偶尔在读请求之前就关掉新连接，应用得不到答复，便改连备用地址。
     */
    public void start() throws IOException
    {
        http = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("BackendServer")
        {
            @Override
            public void run()
            {
                while (!http.isClosed())
                {
                    try
                    {
                        final Socket socket = http.accept();
                        new Thread("BackendServer-" + socket.getPort())
                        {
                            @Override
                            public void run()
                            {
                                exchange(socket);
                            }
                        }.start();
                    }
                    catch (IOException e)
                    {
                        // 已停止
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port()
    {
        return http.getLocalPort();
    }

    /** "http://127.0.0.1:<port>"，即 data.json 中 "{BASE}" 的值 */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port();
    }

    public void stop()
    {
        try
        {
            http.close();
        }
        catch (IOException e)
        {
            // 已关闭
        }
    }

    /** 把应用的服务器地址设置（WebServiceUtil.WEB_D_ 及其两个备用地址、MyUAD.DUAN_KOU）指向本服务器 */
    public BackendServer pointApp()
    {
        WebServiceUtil.WEB_D_DX = "127.0.0.1";
        WebServiceUtil.WEB_D_LT = "127.0.0.1";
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

    /** 读一个请求（请求行、头、Content-Length 长的体），按路径答复，然后关闭连接 */
    private void exchange(Socket socket)
    {
        try
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in))
            {
                if (header.toLowerCase().startsWith("content-length:"))
                {
                    length = Integer.parseInt(header.substring("content-length:".length()).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; )
            {
                int read = in.read(body, n, length - n);
                if (read < 0)
                {
                    throw new IOException("请求体不完整");
                }
                n += read;
            }

            String path = requestLine.length > 1 ? requestLine[1].replaceFirst("\\?.*", "") : "";
            if (path.startsWith("/I-APP/app/app/"))
            {
                send(socket, "200 OK", "text/xml; charset=utf-8", soap(path, new ByteArrayInputStream(body)));
            }
            else if (path.startsWith("/pic/"))
            {
                byte[] uploaded;
                synchronized (state)
                {
                    uploaded = state.pictures.get(path.substring("/pic/".length()));
                }
                send(socket, "200 OK", uploaded != null ? "image/jpeg" : "image/png", uploaded != null ? uploaded : picture());
            }
            else
            {
                send(socket, "404 Not Found", "text/plain", new byte[0]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // 已关闭
            }
        }
    }

    /** 一行头（去掉 CR LF）；流结束时为空行 */
    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
        {
            if (c != '\r')
            {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private byte[] soap(String path, InputStream requestBody)
    {
        String service = path.substring(path.lastIndexOf('/') + 1);
        String namespace = "";
        String method = "";
        String text;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(requestBody);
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
        return envelope.getBytes(StandardCharsets.UTF_8);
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

    private static void send(Socket socket, String status, String type, byte[] bytes) throws IOException
    {
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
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
