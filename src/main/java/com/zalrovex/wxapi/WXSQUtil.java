/*
 * Runs a WeChat login for one activity: the constructor sends an authorization request with scope
 * snsapi_userinfo, then installs a listener on WXEntryActivity to receive the reply. On success
 * the returned code is exchanged over HTTPS for an access-token response on a background thread.
 * The raw text is posted to a Handler, which parses it as JSON and passes the openid to the
 * caller's ResultListener. urlStr carries the request URL from getOpenID to payRunnable.
 */
package com.zalrovex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrovex.activity.other.pay.WXUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.wxapi.util.JsonUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/** 微信授权 */
@SuppressWarnings("WeakerAccess")
public class WXSQUtil
{
	private Activity activity;
	private IWXAPI api;

	private ResultListener resultListener;

	/**
	 * Field initializers, including orderHandler, run before this body, and new Handler() binds to
	 * the current thread's Looper, so this must be constructed on a thread that has one, such as
	 * the main thread.
	 */
	public WXSQUtil(Activity activity, Bundle data, ResultListener resultListener)
	{
		this.activity = activity;
		this.resultListener = resultListener;
		regToWx();
		receiveData(data);
	}

	/**
	 * Receives only the openid; it is not called when authorization fails, the request throws, or
	 * the response has no openid.
	 */
	public interface ResultListener
	{
		public void onResult(String openId);
	}

	private void regToWx()
	{
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	private void receiveData(Bundle data)
	{
		// Replaces whatever listener WXEntryActivity held, so only the most recently constructed
		// WXSQUtil receives replies.
		WXEntryActivity.setResultListener(new WXEntryActivity.ResultListener()
		{
			@Override
			public void onResult(int resultCode, BaseResp resp)
			{
				String code = ((SendAuth.Resp) resp).code;
				// errCode 0 is the SDK's success value; any other code shows a toast and ends the
				// flow there.
				if (resultCode == 0)
				{
					getOpenID(code);
				}
				else
				{
					ToolUtil.ToastMessage("推荐失败", ToolUtil.WRONG);
				}
			}
		});
	}

	private String urlStr = "";

	private void getOpenID(String code)
	{
		urlStr = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_PUBLIC_APP_ID&secret=YOUR_WX_PUBLIC_APP_SECRET&code=" + code + "&grant_type=authorization_code";
		// The network call runs off the calling thread, and its result comes back through
		// orderHandler.
		Thread p = new Thread(payRunnable);
		p.start();

	}

	private Runnable payRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Any exception here, including a failed request or decode, is only printed, so no
				// message is sent and the listener is never called.
				byte[] b = WXUtil.httpGet(urlStr);
				String result = new String(b, 0, b.length, "utf-8");
				// Obtaining the message from orderHandler makes it the target, so handleMessage,
				// and with it the listener, runs on the handler's thread.
				Message msg = Message.obtain(orderHandler);
				msg.obj = result;
				orderHandler.sendMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	};

	private Handler orderHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			String resultStr = ToolUtil.changeString(msg.obj);
			Map<String, Object> data = ToolUtil.analyseJsonToMap(resultStr);
			// A response without an openid key is dropped without any notice to the caller.
			if (data.containsKey("openid"))
			{
				String openId = ToolUtil.changeString(data.get("openid"));
				if (resultListener != null)
					resultListener.onResult(openId);
			}
		}
	};

	private Runnable myRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			byte[] result = WXUtil.httpGet("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WX_PUBLIC_APP_ID&redirect_uri=http%3a%2f%2fwww.shop.example%2fI-APP%2fPayCallback%2fredBag.do&response_type=code&scope=snsapi_userinfo&state=1#wechat_redirect");
			System.out.println("result    " + new String(result));
		}
	};

	private Map<String, String> analyzeResult(String result)
	{
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			StringReader read = new StringReader(result);
			InputSource source = new InputSource(read);
			SAXBuilder sb = new SAXBuilder();
			// 禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc;
			doc = sb.build(source);
			Element root = doc.getRootElement();
			List<Element> es = root.getChildren();
			if (es != null && es.size() != 0)
			{
				for (Element element : es)
				{
					map.put(element.getName(), element.getValue());
				}
				return map;
			}
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return map;
	}

	private void getAccess_token(String code)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
				try
				{
					JSONObject jsonObject = JsonUtils.initSSLWithHttpClinet(path);
					if (jsonObject != null)
					{
						String openid = jsonObject.getString("openid").toString().trim();
						String access_token = jsonObject.getString("access_token").toString().trim();
						getUserMesg(access_token, openid);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void getUserMesg(String access_token, String openid)
	{
		String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
		try
		{
			JSONObject jsonObject = JsonUtils.initSSLWithHttpClinet(path);
			if (jsonObject != null)
			{
				String nickname = jsonObject.getString("nickname");
				Integer sex = Integer.parseInt(jsonObject.get("sex").toString());
				String headimgurl = jsonObject.getString("headimgurl");
				Log.e("sdfsjlj", "getUserMesg 拿到了用户Wx基本信息.. nickname:" + nickname);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
