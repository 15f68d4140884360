/*
 * Runs a refer-a-friend screen. The user types or picks a contact's phone number, and the server
 * is asked whether that number can be recommended. On approval, a dialog offers to send an
 * invitation SMS and, if the WeChat box is ticked, a WeChat webpage share. Both invitations carry
 * the same link, built from the server-supplied URL plus the referrer's number, the friend's
 * number and a signature. The choosePhone field is the shared state: contact picking, the number
 * check, the SMS, the share and the send-result receiver all read or write it.
 */
package com.zalrovex.activity.homePage.recommend;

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
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.DeviceUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 推荐有礼
 */
public class RecommendPrizeActivity extends MyActivity {
	private EditText phoneNumView;

	private ImageView headImageView, weixinBox;

	private Button recommendButton;

	private ImageView phoneBookView;
	
	private LinearLayout weixinLayout;

	private IWXAPI wxApi;

	/**
	 * Decides whether the WeChat share follows the SMS dialog. It starts ticked and is flipped by
	 * each tap on weixinLayout.
	 */
	private boolean isToWX = true;
	
	/**
	 * Base invitation link, filled by queryUrl's callback. It stays empty until the server answers
	 * with result 1.
	 */
	private String URL = "";
	
	/**
	 * Numbers of the last picked contact, rebuilt by getContactPhone and indexed directly by the
	 * chooser list's positions.
	 */
	private List<String> phoneNums = new ArrayList<String>();
	
	/**
	 * Friend's number. recommendFriends overwrites it with the filtered characters before the
	 * server check, and sendSMS, wechatShare and the receiver read it later.
	 */
	private String choosePhone = "";
	/**
	 * 发送短信结果广播接收器
	 */
	private SMSSendResultReceiver mSMSReceiver = new SMSSendResultReceiver();

	
	/**
	 * 发送短信结果广播接收器过滤器
	 */
	private IntentFilter mSMSResultFilter;
	
	//发送短信广播action
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * 是否为推荐人发送短信
	 */
	
	private boolean sendMessage = false;
	
	@Override
	protected int getContentView() {
		return R.layout.recommend_prize_activity;
	}

	@Override
	protected void onDestroy() {
		// The SMS result receiver registered in bindWidgetId lives as long as the screen.
		unregisterReceiver(mSMSReceiver);
		super.onDestroy();
	}

	@Override
	protected void bindWidgetId() {
		//注册广播接收器（发送短信结果）
		mSMSResultFilter = new IntentFilter(SENT_SMS_ACTION);
		registerReceiver(mSMSReceiver, mSMSResultFilter);
		phoneNumView = (EditText) findViewById(R.id.phoneNumView);
		headImageView = (ImageView) findViewById(R.id.imageIcon);
		recommendButton = (Button) findViewById(R.id.recommentView);
		phoneBookView = (ImageView) findViewById(R.id.choosePhone);
		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weixinBox = (ImageView) findViewById(R.id.weixinBox);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getResources().getString(R.string.recommendPrizeActivity_title));
		ViewGroup.LayoutParams params = headImageView.getLayoutParams();
		// Keeps the header image at a 540:391 width-to-height ratio of the width
		// DeviceUtil.getWidth returns. For example, a width of 1080 gives 1080*391/540 = 782
		// pixels tall, with integer division truncating any remainder.
		params.height = DeviceUtil.getWidth(this) * 391 / 540;
		headImageView.setLayoutParams(params);
		phoneBookView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the contact icon and the number field open the contact picker, each guarded
				// against rapid repeat taps.
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					toGetPhoneNum();
				}
			}
		});
		
		phoneNumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					toGetPhoneNum();
				}
			}
		});
		
		recommendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					recommendFriends();
				}
			}
		});
		// Fetches the link as soon as the screen is set up so it is ready before an invitation is
		// sent; the value only arrives through the callback.
		queryUrl();
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isToWX = !isToWX;
				chooseWX();
			}
		});
		// Sets the checkbox image to match the initial isToWX value before any tap happens.
		chooseWX();
	}
	
	/**
	 *  微信
	 */
	
	private void chooseWX(){
		if(isToWX){
			weixinBox.setImageResource(R.drawable.check_choose_rect_white_icon);
		}else{
			weixinBox.setImageResource(R.drawable.check_nochoose_rect_icon);
		}
	}
	/**
	 * 获取URL
	 */
	
	private void queryUrl(){
		Map<String, String> params=new HashMap<String, String>();
		WebServiceUtil.callWebService(this,Services.MEMBER_SERVICE, "getRecommandUrl", params, new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void callBack(String result) {
				// Any result other than 1 leaves URL unchanged, so later invitations build on the
				// previous, initially empty, base.
				if(StringUtil.getResult(result).equals("1")){
					URL = StringUtil.getContent(result);
				}
				
			}

			
		});
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Creates a fresh WeChat API handle and registers the app on every share; wechatShare relies
	 * on wxApi being set here before sendReq.
	 */
	private void regToWx() {
		// APP_ID替换为你的应用从官方网站申请到的合法appID
		wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		// 将该app注册到微信
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	private void wechatShare(int flag,final String url) {
		// The listener is installed before sending and cleared on its first result, so each share
		// produces at most one toast.
		WXEntryActivity.setResultListener(new WXEntryActivity.ResultListener() {
			@Override
			public void onResult(int errCode, BaseResp resp) {
				if (errCode == BaseResp.ErrCode.ERR_OK) {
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
		Map<String, String> params=new HashMap<String, String>();
		params.put("RS", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
		params.put("RL", choosePhone);
		// The signature covers the same RS and RL pair that is appended to the link, matching the
		// link built in sendSMS.
		webpage.webpageUrl = url+ "?RS=" + LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum()+"&RL="+choosePhone+"&SIGNMSG="+WebServiceUtil.getMD5Key(params);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "驾道车体检送现金啦！！！！";
		msg.description = "我正在使用驾道车体检APP给爱车做体检，有月度奖和年度奖，还有微信红包奖励~奖金多多";
		msg.messageExt = "驾道车体检";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_url_icon);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req resq = new SendMessageToWX.Req();
		resq.transaction = buildTransaction("webpage");
		resq.message = msg;
		// A flag of 0 sends to a chat session and any other value to the timeline; both callers
		// pass 0.
		resq.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		boolean b = wxApi.sendReq(resq);
		System.out.println(b);
	}
	
	/**
	 * 推荐好友
	 */
	
	private void recommendFriends(){
		// The typed text is reduced to the characters for which ToolUtil.changeInteger gives a
		// non-negative value. The result must be exactly 11 characters long and differ from the
		// logged-in user's own number.
		choosePhone = ToolUtil.changeString(phoneNumView.getText());
		StringBuffer phone = new StringBuffer();
		for (int i = 0; i < choosePhone.length(); i++) {
			char c = choosePhone.charAt(i);
			if(ToolUtil.changeInteger(c)>=0){
				phone.append(c);
				continue;
			};
		}
		choosePhone.trim().replace(" ", "").replace(" ", "");
		if(phone.length()!=11){
			ToolUtil.ToastMessage("请填写正确的手机号", ToolUtil.WRONG);
		}else if(LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum().equals(phone.toString())){
			ToolUtil.ToastMessage("不能推荐自己", ToolUtil.WRONG);
		}else{
			// Only the filtered number is stored, so the server check, SMS and share all use it
			// rather than the raw field text.
			choosePhone = phone.toString();
			Map<String, String> params=new HashMap<String, String>();
			params.put("REFERRALPHONE", choosePhone);
			params.put("REFEREESPHONE", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
			// Result 1 only means the call succeeded; whether this friend may be recommended is
			// decided in recommendResult from the S field.
			WebServiceUtil.callWebService(this, Services.RED_BAG_SERVICE, "canRecommend", params, false, new WebServiceUtil.WebServiceCallBack() {
				
				@Override
				public void callBack(String result) {
					if(StringUtil.getResult(result).equals("1")){
						recommendResult(result);
					}else{
						ToolUtil.ToastMessage("推荐失败", ToolUtil.WRONG);
					}
				}
			});
		}
	}
	
	private void recommendResult(String result){
		Map<String, Object> data = ToolUtil.analyseJsonToMap(StringUtil.getContent(result));
		// An S value of 1 allows the invitation; any other S value is shown to the user as the
		// toast text itself.
		if(ToolUtil.changeString(data.get("S")).equals("1")){
			/**
			 * 发送短信
			 */
			showSMSdialog();
		}else{
			ToolUtil.ToastMessage(ToolUtil.changeString(data.get("S")), ToolUtil.WRONG);
		}
	}
	private String buildTransaction(final String type) {
		// Prefixes the type to the current millisecond count, such as "webpage" followed by the
		// millis, so each request gets its own transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	/**
	 * Posts param as a UTF-8 form body and returns the raw response bytes only on HTTP 200. A null
	 * or empty url, any other status or any exception yields null. The request blocks the calling
	 * thread until it completes.
	 */
	public byte[] httpPost(String url, Map<String, String> param) {  
        if (url == null || url.length() == 0) {  
            return null;  
        }  
        HttpClient httpClient = new DefaultHttpClient();  
        HttpPost httpPost = new HttpPost(url);  
        byte[] result = null;  
        try {  
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
            Set es = param.entrySet();  
            Iterator it = es.iterator();  
            while(it.hasNext()){  
                Map.Entry entry = (Map.Entry)it.next();  
                String k = (String)entry.getKey();  
                String v = (String)entry.getValue();  
                nvps.add(new BasicNameValuePair(k, v));  
            }  
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));  
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");  
            httpPost.setHeader("Accept-Charset", "UTF-8");  
            httpPost.setHeader("Cache-Control", "no-cache");  
            HttpResponse response = httpClient.execute(httpPost);  
            if(response.getStatusLine().getStatusCode() == 200){  
            	//如果状态码为200, 就是正常返回  
                result = EntityUtils.toByteArray(response.getEntity());  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return result;  
    } 
	/**
	 * 获取联系人手机号
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 matches the one toGetPhoneNum uses for the contact picker; null data is
		// ignored.
		case 1:
			if (data != null) {
				Uri contactData = data.getData();
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				// The picked contact URI points at one row, so the cursor is moved onto it before
				// getContactPhone reads its columns.
				cursor.moveToFirst();
				getContactPhone(cursor);

			}
			break;

		}
	}

	/**
	 * 去获取手机号码
	 */
	private void toGetPhoneNum() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取手机号码
	 * 
	 * @param cursor
	 */
	private void getContactPhone(Cursor cursor) {
		phoneNums.clear();
		try {
			int phoneCount = 1;
			String phoneName = "";
			// Only contacts flagged as having a number are looked up. Their phone rows are found
			// by matching CONTACT_ID to this contact's id.
			int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
			int phoneNum = cursor.getInt(phoneColumn);
			if (phoneNum > 0) {
				// 获得联系人的ID号
				int idColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
				String contactId = cursor.getString(idColumn);
				// 根据联系人的ID号得到联系人电话的cursor
				Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
				if (phone.moveToFirst()) {
					// Each of the contact's numbers is appended in cursor order, so choosePhone
					// ends up holding the last one.
					for (; !phone.isAfterLast();) {
						int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
						// 联系人
						phoneName = phone.getString(phone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						String phoneNumber = phone.getString(index);
						phoneNumber.replace(" ", "");
						choosePhone = phoneNumber;
						phoneNums.add(phoneNumber);
						phone.moveToNext();// 所有的电话
					}
					if (!phone.isClosed()) {
						phone.close();
					}
				}
			}
			// phoneCount is 1, so the chooser list appears only for two or more numbers. With one
			// number it goes straight into the field; with none, the field receives whatever
			// choosePhone already held.
			if(phoneNums.size()>phoneCount){
				// 创建ArrayAdapter对象
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_dialog_choose_item,R.id.mainItemText,phoneNums);
				final MyAlertDialog dateDialog = new MyAlertDialog(this);
				dateDialog.show();
				ListView listView=new ListView(this);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The position indexes phoneNums directly because the adapter is built on
						// that same list.
						choosePhone = phoneNums.get(position);
						phoneNumView.setText(choosePhone);
						dateDialog.dismiss();
					}
				});
				dateDialog.setTitle("请选择一个号码（" + phoneName + "）");
				dateDialog.dialogAddView(listView);
			}else{
				phoneNumView.setText(choosePhone);
			}
			
		} catch (RuntimeException e) {
			// A RuntimeException while reading contacts is reported to the user as a missing
			// contacts permission.
			ToolUtil.ToastMessage("请允许获取通讯录权限", ToolUtil.WRONG);
			e.printStackTrace();
		}
	}
	
	//发送短信
	public void sendSMS() {
		// 构建短信内容
		Map<String, String> params=new HashMap<String, String>();
		// The RS and RL values and their signature mirror those in wechatShare, so the SMS and
		// WeChat invitations carry the same link.
		params.put("RS", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
		params.put("RL", choosePhone);
		String message = "【CIC驾道车体检】您的好友"+ LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum() +"推荐您使用驾道车体检，确认点击链接" + URL + "?RS="+ LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum()+"&RL="+choosePhone+"&SIGNMSG="+WebServiceUtil.getMD5Key(params);
		// 发送机构
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.divideMessage(message);
		// 原生地址
		String scAddress = null;
		// 电信局发失败时的回调PendingIntent
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Request code 0 with no flags. Every part of a multipart send shares this one intent, so
		// SMSSendResultReceiver can fire once per part.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
		
		//超过指定长度字数，转为长短信发送（由于超出指定字数部分发送失败，所以拆分成长短信再进行发送）
		if (message.length() > 70) {		
			// 拆分短信
			ArrayList<String> msgs = smsManager.divideMessage(message);

			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < msgs.size(); i++) {
				sentIntents.add(sentPI);
			}
			
			//发送长短信
			smsManager.sendMultipartTextMessage(choosePhone, scAddress, msgs,sentIntents, null);
			return;
		}
		
		//发送短信
		smsManager.sendTextMessage(choosePhone, scAddress, message, sentPI, null);
	}
	private void showSMSdialog(){
	
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.show();
		// Tapping outside cannot close the dialog, so one of the two buttons always decides what
		// happens.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("发送短信");
		dialog.setNotice("系统需要通过您的手机发送推荐短信给您的好友，可能会产生短信资费，您确定是否继续使用短信方式发送");

		dialog.setNegativeButton(getResources().getString(R.string.cancel_str),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining the SMS still performs the WeChat share when the box is ticked.
					if(isToWX){
						wechatShare(0, URL);
					}
					dialog.dismiss();
				}
			});
		dialog.setPositiveButton(getResources().getString(R.string.sure_str),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The SMS is handed to the system first, and the WeChat share follows
						// regardless of its outcome, which only reaches the receiver later.
						sendSMS();
						if(isToWX){
							wechatShare(0, URL);
						}
						dialog.dismiss();
					}
			});
	}

	/**
	 * 发送短信结果广播接收器
	 */
	class SMSSendResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode carries the sending outcome: RESULT_OK counts as sent, and every other
			// code is treated as a failure.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				MyLog.myShow("发送短信到 " + choosePhone + " 成功!");
				sendMessage = true;
				ToolUtil.ToastMessage("短信发送成功", ToolUtil.RIGHT);
				break;
			default:
				MyLog.myShow("发送短信到 " + choosePhone + " 失败!");
				sendMessage = false;
				ToolUtil.ToastMessage("短信发送失败", ToolUtil.WRONG);
				break;

			}		
		}
	}
}
