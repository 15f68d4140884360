/*
 * Referral page that shows how many people the user has registered and the prize money earned. It
 * lets the user share a referral link by WeChat chat, WeChat timeline or SMS. bindWidgetListener
 * attaches the guarded click handlers, then calls queryUrl to fetch the link and queryData to
 * fetch the counts through getRegisterOutline. The URL field is the shared state: only queryUrl's
 * callback writes it, and both share paths read it at tap time. A share sent before the callback,
 * or after a failed lookup, therefore carries an empty link.
 */
package com.zalrovex.activity.homePage.recommend;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.myCenter.myRedBag.MyRedBagQueryActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.utils.WebServiceUtil.WebServiceCallBack;
import com.zalrovex.wxapi.WXEntryActivity;
import com.zalrovex.wxapi.WXEntryActivity.ResultListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐有奖
 */
@SuppressLint("JavascriptInterface")
public class RecommendNewActivity extends QueryDataActivity {

	private ImageView moreView;
	private TextView button1, button2, moneyView, recommendNumView;
	/**
	 * Replaced with a fresh instance by regToWx on every WeChat share.
	 */
	private IWXAPI wxApi;
	private String URL = "";
	private LinearLayout weixin1, duanxin1, weixin2;

	@Override
	protected int getContentView() {
		return R.layout.recommend_new_activity;
	}

	@Override
	protected void bindWidgetId() {
		super.bindWidgetId();
		moreView = (ImageView) findViewById(R.id.moreView);
		moneyView = (TextView) findViewById(R.id.prizeMoney);
		recommendNumView = (TextView) findViewById(R.id.recommendNum);
		button1 = (TextView) findViewById(R.id.button01);
		button2 = (TextView) findViewById(R.id.button02);
		weixin1 = (LinearLayout) findViewById(R.id.weixin1);
		duanxin1 = (LinearLayout) findViewById(R.id.duanxin);
		weixin2 = (LinearLayout) findViewById(R.id.weixin2);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void bindWidgetListener() {
		super.bindWidgetListener();
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					startActivity(new Intent(RecommendNewActivity.this,
							RecommendRuleActivity.class));
				}
			}
		});
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					startActivity(new Intent(RecommendNewActivity.this,
							MyRecommendCountActivity.class));
				}
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					startActivity(new Intent(RecommendNewActivity.this,
							MyRedBagQueryActivity.class));
				}
			}
		});
		weixin1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					// Flag 0 shares to a WeChat chat; weixin2 passes 1 for the timeline.
					wechatShare(0);
				}
			}
		});
		duanxin1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					toSendMessage();
				}
			}
		});
		weixin2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClickUtil.isFastDoubleClick() == false) {
					wechatShare(1);
				}
			}
		});
		// Both requests start together; the link request has its own callback and does not depend
		// on the count query.
		queryUrl();
		queryData();
	}

	@Override
	protected String getHeadTitle() {
		return "推荐有奖";
	}

	@Override
	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "getRegisterOutline";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	@Override
	protected void successData(String result) {
		Map<String, Object> map = ToolUtil.analyseJsonToMap(result);
		// A null or empty reply shows zero for both the registration count and the prize money.
		if (map == null || map.isEmpty()) {
			recommendNumView.setText("0");
			moneyView.setText("0");
		} else {
			recommendNumView.setText(ToolUtil.changeString(map.get("REGISTERCOUNT")));
			moneyView.setText(ToolUtil.changeString(map.get("PRIZEMONEY")));
		}
	}

	/**
	 * 获取URL
	 */
	private void queryUrl() {
		// The request itself sends no parameters; the user's phone number is added only to the
		// resulting link.
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
				"getRecommandUrl", params, new WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						// Only a result code of "1" updates URL; any other code leaves the
						// previous value, which is initially empty.
						if (StringUtil.getResult(result).equals("1")) {
							// This map holds just the RS value so getMD5Key can sign the phone
							// number; the link then reads content?RS=phone&SIGNMSG=signature.
							Map<String, String> params = new HashMap<String, String>();
							params.put("RS", LoginUserInfo.getInstance()
									.getLoginUserInfo().getPhoneNum());
							URL = StringUtil.getContent(result)
									+ "?RS="
									+ LoginUserInfo.getInstance()
											.getLoginUserInfo().getPhoneNum()
									+ "&SIGNMSG="
									+ WebServiceUtil.getMD5Key(params);
						}
					}
				});
	}

	/**
	 * 注册微信
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// 将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void wechatShare(int flag) {
		// The listener is installed before the request is sent and clears itself after its first
		// result, so one share produces one toast.
		WXEntryActivity.setResultListener(new ResultListener() {

			@Override
			public void onResult(int errcode, BaseResp arg1) {
				if (errcode == BaseResp.ErrCode.ERR_OK) {
					ToolUtil.ToastMessage("微信发送成功", ToolUtil.RIGHT);
				} else {
					ToolUtil.ToastMessage("微信发送失败", ToolUtil.WRONG);
				}
				WXEntryActivity.setResultListener(null);
			}
		});
		regToWx();
		WXWebpageObject webpage = new WXWebpageObject();
		MyLog.show("调用微信：");
		webpage.webpageUrl = URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "驾道车体检送现金啦！！！！";
		msg.description = "我正在使用驾道车体检APP给爱车做体检，有月度奖和年度奖，还有微信红包奖励~奖金多多";
		msg.messageExt = "驾道车体检";
		// The thumbnail is decoded again from the app drawable on every share.
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_url_icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req resq = new SendMessageToWX.Req();
		resq.transaction = buildTransaction("webpage");
		resq.message = msg;
		// Any flag other than 0 selects the timeline scene.
		resq.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(resq);
	}

	private String buildTransaction(String type) {
		// Tags the request by appending the current time in milliseconds to the type, e.g.
		// "webpage" followed by the millis value; a null type yields the bare timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void toSendMessage() {
		try {
			// An smsto: URI with no number opens the SMS app without a recipient, so the user
			// picks one.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			// The body carries the user's phone number and the referral link, which is empty until
			// queryUrl has succeeded.
			intent.putExtra(
					"sms_body",
					"【CIC驾道车体检】您的好友"
							+ LoginUserInfo.getInstance().getLoginUserInfo()
									.getPhoneNum() + "推荐您使用驾道车体检，确认点击链接"
							+ URL);
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ToolUtil.ToastMessage("您的设备不支持发短信功能", ToolUtil.WRONG);
			ex.printStackTrace();
		}
	}
}
