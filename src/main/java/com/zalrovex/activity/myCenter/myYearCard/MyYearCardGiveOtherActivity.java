/*
 * Lets the logged-in user transfer a year card to another phone number and then tell the receiver
 * by SMS, WeChat, or both. receiveData reads the card map from the "YEAR_CARD" extra and fills the
 * summary views. The number is typed in or picked from contacts through onActivityResult and
 * getContactPhone. On confirm, giveRequest checks the number and calls the member service; on
 * success, showSMSdialog runs sendSMS and/or wechatShare. SMSSendResultReceiver records the SMS
 * outcome in sendMessage, and the WeChat result listener reads it to show a combined toast and
 * finish; choosePhone, isToWX and sendMessage are shared across these steps.
 */
package com.zalrovex.activity.myCenter.myYearCard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检年卡赠送给其他人的界面
 * 
 */
public class MyYearCardGiveOtherActivity extends MyActivity {
	
	/**
	 * The same action string builds the sent PendingIntent in sendSMS and the filter the receiver
	 * listens on, so the two must stay equal or send results are never received.
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	
	private IntentFilter mSMSResultFilter;

	private Button sureButton;

	private TextView cardCodeView, cardUseLimitView, canUseNumView, allUseNumView, useDateView;

	private IWXAPI wxApi;

	// 收件人手机号
	private EditText phoneNumView;

	// 是否同时通过微信分享
	private ImageView weixinBox;

	private LinearLayout weixinLayout;

	/**
	 * Starts true, so the WeChat share box is checked by default; tapping weixinLayout flips it.
	 */
	private boolean isToWX = true;

	// 传递过来的年卡信息
	private Map<String, Object> yearCardInfo = new HashMap<String, Object>();

	// 通讯录选择
	private ImageView phoneBookView;

	private final int SEND_SMS = 0x2;

	/**
	 * Numbers of the most recently picked contact, cleared at the start of each getContactPhone
	 * call; backs the choice list when a contact has several numbers.
	 */
	private List<String> phoneNums = new ArrayList<String>();

	/**
	 * Holds the field text while giveRequest runs, then the digits-only number after validation;
	 * sendSMS, wechatShare and the receiver's logs all read it from here.
	 */
	private String choosePhone = "";

	// 短信发送结果广播
	private SMSSendResultReceiver mSMSReceiver = new SMSSendResultReceiver();

	// 发送短信回执
	private boolean sendMessage = false;

	@Override
	protected int getContentView() {
		return R.layout.my_year_card_give_other_activity;
	}

	@Override
	protected void bindWidgetId() {
		// Registered once per bind. The receiver unregisters itself when a send fails, else at onDestroy.
		mSMSResultFilter = new IntentFilter(SENT_SMS_ACTION);
		// Registering before any send is needed so the sent-status broadcast from sendSMS reaches
		// mSMSReceiver.
		registerReceiver(mSMSReceiver, mSMSResultFilter);
		
		sureButton = (Button) findViewById(R.id.sureButton);
		cardCodeView = (TextView) findViewById(R.id.cardCode);
		cardUseLimitView = (TextView) findViewById(R.id.cardUseLimit);
		canUseNumView = (TextView) findViewById(R.id.canUseNum);
		allUseNumView = (TextView) findViewById(R.id.allUseNum);
		useDateView = (TextView) findViewById(R.id.startDate);
		phoneNumView = (EditText) findViewById(R.id.phoneNumView);
		phoneBookView = (ImageView) findViewById(R.id.choosePhone);
		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weixinBox = (ImageView) findViewById(R.id.weixinBox);
	}

	@Override
	protected void bindWidgetListener() {

		setHeadTitle("年卡分享");

		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Drops a tap that FastDoubleClickUtil reports as a quick repeat, so one tap does
				// not start two transfer requests.
				if (FastDoubleClickUtil.isFastDoubleClick()) {
					return;
				}
				giveRequest();
			}
		});

		// The listener is set statically on WXEntryActivity and reads sendMessage as it stands
		// when the WeChat result arrives; every branch finishes the activity.
		WXEntryActivity.setResultListener(new WXEntryActivity.ResultListener() {

			@Override
			public void onResult(int resultCode, BaseResp resp) {
				if (resultCode == BaseResp.ErrCode.ERR_OK) {
					if (sendMessage) {
						ToolUtil.ToastMessage("短信通知成功\n微信分享成功", ToolUtil.RIGHT);
						finish();
					} else {
						ToolUtil.ToastMessage("短信通知失败\n微信分享成功", ToolUtil.WRONG);
						finish();
					}
				} else {
					if (sendMessage) {
						ToolUtil.ToastMessage("短信通知成功\n微信分享失败", ToolUtil.WRONG);
						finish();
					} else {
						ToolUtil.ToastMessage("短信通知失败\n微信分享失败", ToolUtil.WRONG);
						finish();
					}
				}
				// Clearing the static listener keeps a later WeChat result from reaching this
				// finished activity.
				WXEntryActivity.setResultListener(null);
			}
		});

		phoneBookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (FastDoubleClickUtil.isFastDoubleClick()) {
					return;
				}
				toGetPhoneNum();
			}
		});

		// Tapping the number field also opens the contact picker, the same as the phone-book icon.
		phoneNumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (FastDoubleClickUtil.isFastDoubleClick()) {
					return;
				}
				toGetPhoneNum();
			}
		});

		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the flag first, then redraws the checkbox icon to match it.
				isToWX = !isToWX;
				chooseWX();

			}
		});

		// Draws the icon once at setup so it matches the default isToWX before any tap.
		chooseWX();

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The map is expected to carry YEARCARDID, CHECKCOUNT, ALLCOUNT, YEARSTARTTIME and
			// YEARENDTIME.
			yearCardInfo = (Map<String, Object>) bundle.getSerializable("YEAR_CARD");
			String cardCode = ToolUtil.changeString(yearCardInfo.get("YEARCARDID"));
			// Masks the middle of the card id and needs at least 8 characters; for example,
			// "abcdefgh1234wxyz" becomes "ABCDEFGH****WXYZ".
			cardCode = cardCode.substring(0, 8).toUpperCase() + "****" + cardCode.substring(cardCode.length() - 4).toUpperCase();
			cardCodeView.setText(cardCode);
			cardUseLimitView.setText("仅限于套餐二");
			canUseNumView.setText(ToolUtil.changeString(yearCardInfo.get("CHECKCOUNT")));
			allUseNumView.setText(ToolUtil.changeString(yearCardInfo.get("ALLCOUNT")));
			// Hyphens in both dates become dots, and the start and end dates are joined with a
			// dash.
			useDateView.setText(ToolUtil.changeString(yearCardInfo.get("YEARSTARTTIME")).replace("-", ".") + " — " + ToolUtil.changeString(yearCardInfo.get("YEARENDTIME")).replace("-", "."));
		}

	}

	private void chooseWX() {
		if (isToWX) {
			weixinBox.setImageResource(R.drawable.check_choose_rect_icon);
		} else {
			weixinBox.setImageResource(R.drawable.check_nochoose_rect_icon);
		}
	}

	/**
	 * 从通讯录选择联系人获取手机号
	 */
	private void toGetPhoneNum() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Request code 1 is the case onActivityResult handles for a picked contact.
		startActivityForResult(intent, 1);
	}

	/**
	 * 服务器发放年卡请求
	 */
	private void giveRequest() {

		choosePhone = ToolUtil.changeString(phoneNumView.getText());

		StringBuffer phone = new StringBuffer();

		// Builds phone from the characters for which ToolUtil.changeInteger gives zero or more;
		// phone, not the raw field text, is what gets validated and sent.
		for (int i = 0; i < choosePhone.length(); i++) {
			char c = choosePhone.charAt(i);
			if (ToolUtil.changeInteger(c) >= 0) {
				phone.append(c);
			}
		}

		MyLog.myShow("手机号      " + choosePhone);

		choosePhone.trim().replace(" ", "").replace(" ", "");

		MyLog.myShow("手机号      " + phone);

		// Checks in order: the number must be exactly 11 characters after filtering, then it must
		// differ from the logged-in user's own number.
		if (phone.length() != 11) {
			ToolUtil.ToastMessage("请填写正确的手机号", ToolUtil.WRONG);
		} else if (LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum().equals(phone.toString())) {
			ToolUtil.ToastMessage("不能将年卡分享给自己", ToolUtil.WRONG);
		} else {
			// Replaces choosePhone with the filtered number, so the SMS and the share link use the
			// same number the server received.
			choosePhone = phone.toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("YEARCARDID", ToolUtil.changeString(yearCardInfo.get("YEARCARDID")));
			params.put("TRANSFEREDPHONE", phone.toString());

			WebServiceUtil.callWebService(MyYearCardGiveOtherActivity.this, Services.MEMBER_SERVICE, "changeYearCardTransferd", params, new WebServiceUtil.WebServiceCallBack() {

				@Override
				public void callBack(String result) {
					// Only a result code of "1" counts as success; its content is stored under
					// "shareUrl" before the SMS prompt opens.
					if (StringUtil.getResult(result).equals("1")) {
						SettingInfo.getInstance().addString(MyYearCardGiveOtherActivity.this, "shareUrl", StringUtil.getContent(result));
						showSMSdialog();
					} else {
						ToolUtil.ToastMessage("年卡分享失败", ToolUtil.WRONG);
					}
				}
			});
		}
	}

	private void regToWx() {

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// 将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 微信分享
	 */
	private void wechatShare() {

		regToWx();

		WXWebpageObject webpage = new WXWebpageObject();

		MyLog.show("调用微信：");

		// 用于生成签名的参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("RS", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
		params.put("RL", choosePhone);
		params.put("YCID", ToolUtil.changeString(yearCardInfo.get("YEARCARDID")));

		// The link carries the sender phone, receiver phone and card id, plus a signature
		// WebServiceUtil.getMD5Key builds from the same three values in params, so the map keys
		// and query names must match.
		webpage.webpageUrl = "http://share.example/app-weixin/jsp/weixin/YCSHARING.jsp?RS=" + 
				LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum() + "&RL=" 
				+ choosePhone + "&YCID=" + ToolUtil.changeString(yearCardInfo.get("YEARCARDID")) 
				+ "&SIGNMSG=" + WebServiceUtil.getMD5Key(params);

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "驾道车体检年卡分享";
		msg.description = "我已将驾道车体检的体检年卡赠送给你，赶快加入“驾道”大家庭，进行车辆体检吧！";

		msg.messageExt = "驾道车体检";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_url_icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req resq = new SendMessageToWX.Req();
		// Gives a transaction tag such as "webpage" followed by the current milliseconds.
		resq.transaction = buildTransaction("webpage");
		resq.message = msg;
		// WXSceneSession sends the page to a WeChat chat rather than to a public feed.
		resq.scene = SendMessageToWX.Req.WXSceneSession;

		wxApi.sendReq(resq);

	}

	private String buildTransaction(final String type) {
		// With a null type, the tag is just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 发送短信
	 */
	public void sendSMS() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("RS", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
		params.put("RL", choosePhone);
		params.put("YCID", ToolUtil.changeString(yearCardInfo.get("YEARCARDID")));

		// The SMS carries the same signed link as the WeChat page, built from the same three
		// parameters.
		String message = "【CIC驾道车体检】您的好友" + LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum() + "送您一张驾道车体检的年卡,确认点击" 
				+ "http://share.example/app-weixin/jsp/weixin/YCSHARING.jsp?RS="
				+ LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum() + "&RL=" + choosePhone + "&YCID=" 
				+ ToolUtil.changeString(yearCardInfo.get("YEARCARDID")) + "&SIGNMSG=" + WebServiceUtil.getMD5Key(params);

		SmsManager smsManager = SmsManager.getDefault();

		smsManager.divideMessage(message);

		Intent sentIntent = new Intent(SENT_SMS_ACTION);

		// One broadcast PendingIntent with request code 0 is reused for every part sent below.
		PendingIntent sentPI = PendingIntent.getBroadcast(MyYearCardGiveOtherActivity.this, 0, sentIntent, 0);

		// 70 characters is the single-SMS limit for Unicode text like this message; longer text is
		// split into parts, each reporting through sentPI, so the receiver may run once per part.
		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < msgs.size(); i++) {
				sentIntents.add(sentPI);
			}
			smsManager.sendMultipartTextMessage(choosePhone, null, msgs, sentIntents, null);
		} else {
			smsManager.sendTextMessage(choosePhone, null, message, sentPI, null);
		}
	}

	/**
	 * 提示用户短信发放年卡
	 */
	private void showSMSdialog() {
		// Cancel skips the SMS but still shares to WeChat if that is checked; confirm sends the
		// SMS first, then shares. If WeChat is unchecked and the user cancels, the activity stays
		// open.
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		dialog.setTitle("发送短信");
		dialog.setNotice("系统需要通过您的手机发送推荐短信给您的好友，可能会产生短信咨询，您确定是否继续使用短信方式发送");
		dialog.setNegativeButton(getResources().getString(R.string.cancel_str), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isToWX) {
					wechatShare();
				}
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("知道了", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendSMS();
				if (isToWX) {
					wechatShare();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 读取所选联系人的电话号码，有多个号码时弹出选择
	 * 
	 * @param cursor
	 */
	private void getContactPhone(Cursor cursor) {
		// Expects the cursor to be on the picked contact's row. The number field is filled
		// directly when at most one number is found; otherwise a list dialog asks the user to pick
		// one.
		phoneNums.clear();
		try {
			String phoneName = "";
			int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			int phoneNum = cursor.getInt(phoneColumn);
			if (phoneNum > 0) {
				int idColumn = cursor.getColumnIndex(Contacts._ID);
				String contactId = cursor.getString(idColumn);
				// 获得联系人电话的cursor
				Cursor phone = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId, null, null);
				if (phone.moveToFirst()) {
					for (; !phone.isAfterLast(); phone.moveToNext()) {
						int index = phone.getColumnIndex(Phone.NUMBER);
						phone.getColumnIndex(Phone.TYPE);
						phoneName = phone.getString(phone.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
						String phoneNumber = phone.getString(index);
						phoneNumber.replace(" ", "");
						// Overwritten on each row, so after the loop choosePhone holds the last
						// number; the single-number branch shows that value.
						this.choosePhone = phoneNumber;
						phoneNums.add(phoneNumber);
					}
					if (!phone.isClosed()) {
						phone.close();
					}
				}
			}
			// 当用户通讯记录中拥有数量不止一个值时
			if (phoneNums.size() > 1) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyYearCardGiveOtherActivity.this, R.layout.list_dialog_choose_item, R.id.mainItemText, phoneNums);
				final MyAlertDialog phoneDialog = new MyAlertDialog(MyYearCardGiveOtherActivity.this);
				phoneDialog.show();
				ListView listView = new ListView(MyYearCardGiveOtherActivity.this);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						choosePhone = phoneNums.get(position);
						phoneNumView.setText(choosePhone);
						phoneDialog.dismiss();
					}
				});
				// The title shows the display name from the last phone row read.
				phoneDialog.setTitle("请选择一个号码（" + phoneName + "）");
				phoneDialog.dialogAddView(listView);
			}
			// 只有一个号码时
			else {
				// With no numbers found, the field is set to whatever choosePhone already held.
				phoneNumView.setText(choosePhone);
			}
		} catch (RuntimeException e) {
			// Any RuntimeException lands here, including a SecurityException when contacts
			// permission is denied.
			ToolUtil.ToastMessage("请允许获取通讯录权限", ToolUtil.WRONG);
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 处理从通讯录选择的联系人
		case 1:
			// Data is null when the user backs out of the picker without choosing.
			if (data != null) {
				Uri contactData = data.getData();
				// Moving to the first row positions the cursor on the picked contact, which
				// getContactPhone reads without moving it.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				getContactPhone(cursor);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A failed send has already unregistered the receiver.
		try {
			unregisterReceiver(mSMSReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	class SMSSendResultReceiver extends BroadcastReceiver {		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code is the status SmsManager attached when it fired sentPI.
			switch (getResultCode()) {
			// 短信发送成功
			case Activity.RESULT_OK:
				MyLog.myShow("发送短信到 " + choosePhone + " 成功!");
				// Recorded for the WeChat result listener, which reports both outcomes together.
				sendMessage = true;
				// When WeChat sharing is checked, the toast and finish are left to the WeChat
				// listener.
				if(!isToWX){
					ToolUtil.ToastMessage("短信通知对方成功",  ToolUtil.RIGHT);
					finish();
				}
				break;
			default:
				MyLog.myShow("发送短信到 " + choosePhone + " 失败!");
				sendMessage = false;
				if(!isToWX){
					ToolUtil.ToastMessage("短信通知对方失败",  ToolUtil.WRONG);
					finish();
				}
				unregisterReceiver(this);
				break;
			}

		}
	}
	
	

}
