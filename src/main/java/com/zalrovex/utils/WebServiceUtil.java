/*
 * Sends SOAP requests on a three-thread pool and hands each reply to a callback on the calling
 * thread. The call and callWebService overloads only fill in defaults for webRequest, which adds
 * the user id and a signature, shows a wait dialog, runs the call in the background and posts the
 * result string to a Handler. The Handler sorts replies by the code before the first underscore: 2
 * sends the user to log in, 0 shows the error, anything else goes to the callback. An empty reply
 * switches host and retries once per method name before the callback gets -1.
 */
package com.zalrovex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrovex.R;
import com.zalrovex.constants.MyUAD;
import com.zalrovex.log.JdicLogger;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.widget.dialog.MyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * web请求方式
 * 
 */
public class WebServiceUtil
{
     public static String WEB_D_DX = "203.0.113.1";
    
     public static String WEB_D_LT = "203.0.113.2";
     
     /**
      * Current host; webRequest rebuilds WEB_D and WEB_SERVICE_URL from it on every call, so a
      * switch made after a failure takes effect for the next request.
      */
     public static String WEB_D_ = WEB_D_DX;
    
     public static String WEB_D = "http://" + WEB_D_ + MyUAD.DUAN_KOU;

    private static final String NAMESPACE = "http://service.app.vendor.example/";

    public static String WEB_SERVICE_URL =  WEB_D + "I-APP/app/app/";

    public static final String WEB_WSDL = "?wsdl";

    private static final int TIMEOUT = 20 * 1000;

    static JdicLogger logger = new JdicLogger(WebServiceUtil.class);

    /**
     * At most three requests run at once and the rest wait in the queue; a status 2 reply shuts
     * this pool down and replaces it.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    /**
     * Retry count per method name, shared by every request for that method.
     */
    private static Map<String, Integer> linkNum = new HashMap<String, Integer>();

    /**
     * For each screen Context, the REQUEST_UUID value in force when the network-failure toast was
     * last shown, so the toast appears once per context per value; weak keys let finished contexts
     * be collected.
     */
    private static Map<Context, String> linkFail = new WeakHashMap<Context, String>();

    public static interface WebServiceCallBack
    {
        public void callBack(String result);
    }

    public static void call(Context context, String url, String methodName, Map<String, String> params, boolean isUserId, boolean isShowDialog, boolean isToLogin,
            WebServiceCallBack webServiceCallBack)
    {
        webRequest(context, url, methodName, params, isUserId, isShowDialog, isToLogin, webServiceCallBack);
    }

    public static void callWebService(Context context, String url, String methodName, Map<String, String> params, boolean isUserId, boolean isShowDialog,
            WebServiceCallBack webServiceCallBack)
    {
        webRequest(context, url, methodName, params, isUserId, isShowDialog, true, webServiceCallBack);
    }

    public static void callWebService(Context context, String url, String methodName, Map<String, String> params, boolean isUserId,
            WebServiceCallBack webServiceCallBack)
    {
        webRequest(context, url, methodName, params, isUserId, true, true, webServiceCallBack);
    }

    public static void callWebService(Context context, String url, String methodName, Map<String, String> params, WebServiceCallBack webServiceCallBack)
    {
        webRequest(context, url, methodName, params, true, true, true, webServiceCallBack);
    }

    /**
     * Null params means no user id, no signature and no login check.
     */
    public static void callWebService(Context context, String url, String methodName, WebServiceCallBack webServiceCallBack)
    {
        webRequest(context, url, methodName, null, false, true, true, webServiceCallBack);
    }

    /**
     * 请求服务器时，通过该方法获取签名，签名为按键排序的请求参数值加密钥共同通过MD5加密而成。
     */
    public static String getMD5Key(Map<String, String> params)
    {
        // Sorting by key through a TreeMap makes the signature independent of the caller's map
        // order; only the values are joined, not the keys. Example: {b=2, a=1} joins to "12"
        // before the constant suffix is added and the whole is hashed.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> e = it.next();
            treeMap.put(e.getKey(), e.getValue());
        }

        StringBuilder stringBuilder = new StringBuilder();
        it = treeMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> e = it.next();
            stringBuilder.append(e.getValue());
        }
        stringBuilder.append("SIGN_SECRET_PLACEHOLDER");

        return EncryptUtil.MD5(stringBuilder.toString());
    }

    /**
     * Must be called on a thread with a Looper, normally the main thread, because the Handler
     * below binds to the calling thread's Looper; the params map passed in is changed in place.
     */
    private static void webRequest(final Context context, final String url, final String methodName, final Map<String, String> params, final boolean isUserId,
            final boolean isShowDialog, final boolean isToLogin, final WebServiceCallBack webServiceCallBack)
    {
        // 赋值（切换服务器）
        WEB_D = "http://" + WEB_D_ + MyUAD.DUAN_KOU;
        WEB_SERVICE_URL = WEB_D + "I-APP/app/app/";

        // 耗时对话框
        final MyDialog mDialog = new MyDialog(context);
        if (isShowDialog)
        {
            // 显示耗时对话框
            mDialog.show();
        }

        final HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVICE_URL + url + WEB_WSDL, TIMEOUT);
        final SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

        // Kept so a retry re-sends the same map, which by then already holds USERID and signMsg.
        final Map<String, String> staticParams = params;

        if (params != null)
        {
            // 增加用户ID LoginUserInfo
            if (isUserId)
            {
                if (LoginUserInfo.getInstance().isLogin())
                {
                    params.put("USERID", LoginUserInfo.getInstance().getLoginUserInfo().getUserID());
                }
                else
                {
                    // 对话框消失
                    mDialog.dismiss();

                    // 如果用户没有登录，应该转向到登录界面
                    if (isToLogin)
                    {
                        ToolUtil.toLoginHandler.sendEmptyMessage(0);
                    }

                    // With login required but missing, no request is sent and the callback is
                    // never called.
                    return;
                }
            }

            // 签名
            params.remove("signMsg");
            // The old signMsg is removed first so a retried or reused map is not signed over its
            // own signature; USERID is added before this so the signature covers it.
            params.put("signMsg", getMD5Key(params));
            
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                soapObject.addProperty(entry.getKey(), entry.getValue());
            }
        }

        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        // 元素赋值给传输对象
        soapEnvelope.setOutputSoapObject(soapObject);
        soapEnvelope.dotNet = true;
        soapEnvelope.encodingStyle = "GBK";

        // Each message with what 0 carries the reply string, or null after any failure in the
        // background call.
        final Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                    case 0:
                        if (msg.obj != null)
                        {
                            // Status 2 means the session expired: after the login prompt the pool
                            // is shut down, which still runs tasks already submitted but refuses
                            // new ones, and a fresh pool takes its place; the callback is not
                            // called.
                            if (StringUtil.getResult(msg.obj.toString()).equals("2"))// 用户过期需要重新登录
                            {
                                // 发出登录界面去
                                ToolUtil.ToastMessage(context.getResources().getString(R.string.resetLogin_str), ToolUtil.WRONG);

                                ToolUtil.toLoginHandler.sendEmptyMessage(0);

                                executorService.shutdown();
                                executorService = Executors.newFixedThreadPool(3);
                            }
                            else if (StringUtil.getResult(msg.obj.toString()).equals("0"))
                            {
                                MyLog.show(msg.obj.toString() + "    错误接口：" + url + "   " + methodName);

                                // For status 0 the text after the code is shown, except for
                                // replies naming a backend exception, which get a generic busy
                                // message; the callback still receives the full reply.
                                if (StringUtil.getContent(msg.obj.toString()).contains("后台异常"))
                                {
                                    ToolUtil.ToastMessage("系统繁忙请耐心等候", ToolUtil.WRONG);
                                }
                                else
                                {
                                    ToolUtil.ToastMessage(StringUtil.getContent(msg.obj.toString()), ToolUtil.WRONG);
                                }

                                webServiceCallBack.callBack(msg.obj.toString());
                            }
                            else
                            {
                                // Any other status goes to the callback with the alternate host's
                                // address replaced by the current one in the text.
                                MyLog.show(StringUtil.getContent(msg.obj.toString()).replace(WEB_D_LT, WEB_D_));

                                webServiceCallBack.callBack(msg.obj.toString().replace(WEB_D_LT, WEB_D_));
                            }
                        }
                        else
                        {
                            // 无返回结果视为连接后台网络失败
                            int flag = 0;
                            if (linkNum.containsKey(methodName))
                            {
                                flag = linkNum.get(methodName);
                            }

                            // Worked case: the first null reply for a method finds no count, so
                            // flag goes 0 to 1, the host flips and the request is re-sent; a
                            // second null reply sees 1, clears the count and reports -1.
                            if (flag < 1)// 切换服务器后重试一次
                            {
                                flag++;
                                
                                if (WEB_D_.equals(WEB_D_DX))
                                {
                                    WEB_D_ = WEB_D_LT;
                                }
                                else
                                {
                                    WEB_D_ = WEB_D_DX;
                                }

                                MyLog.show(context.getResources().getString(R.string.failDoing_str) + "没有任何的返回结果" + "    错误接口：" + url + "   " + methodName);
                                webRequest(context, url, methodName, staticParams, isUserId, isShowDialog, isToLogin, webServiceCallBack);

                                // Stored after re-sending, which is enough because the retry's
                                // reply can only be handled after this handler returns on the same
                                // thread.
                                linkNum.put(methodName, flag);
                            }
                            else
                            {
                                linkNum.remove(methodName);
                                
                                if (linkFail.containsKey(context))
                                {
                                    if(!linkFail.get(context).equals(SettingInfo.getInstance().getString(SettingInfo.REQUEST_UUID, "")))
                                    {
                                        ToolUtil.ToastMessage("您的网络不给力", ToolUtil.WRONG);
                                        linkFail.put(context, SettingInfo.getInstance().getString(SettingInfo.REQUEST_UUID, ""));
                                    }
                                }
                                else
                                {
                                    ToolUtil.ToastMessage("您的网络不给力", ToolUtil.WRONG);
                                    linkFail.put(context, SettingInfo.getInstance().getString(SettingInfo.REQUEST_UUID, ""));
                                }

                                // 服务器没法连接
                                webServiceCallBack.callBack("-1");

                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        executorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                String resultStr = null;

                try
                {
                    ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
                    HeaderProperty headerProperty = new HeaderProperty("Connection", "close");
                    headerPropertyArrayList.add(headerProperty);

                     // A null SOAP action is passed, and the Connection: close header asks for the
                     // connection to be closed after the reply.
                     httpTransportSE.call(null, soapEnvelope, headerPropertyArrayList);

                    if (soapEnvelope.getResponse() != null)
                    {
                        SoapObject result = (SoapObject) soapEnvelope.bodyIn;
                        resultStr = soapEnvelope.getResponse().toString();
                    }
                }
                catch (HttpResponseException e)
                {
                    // Returning from a catch still runs finally, so a failed call posts a null
                    // result and takes the retry path in the Handler.
                    logger.e(e.getMessage());

                    return;
                }
                catch (IOException e)
                {
                    logger.e(e.getMessage());

                    return;
                }
                catch (XmlPullParserException e)
                {
                    logger.e(e.getMessage());

                    return;
                }
                finally
                {
                    // 通知主线程处理返回结果
                    mHandler.sendMessage(mHandler.obtainMessage(0, resultStr));

                    // 取消对话框
                    mDialog.cancel();
                }
            }
        });
    }

}
