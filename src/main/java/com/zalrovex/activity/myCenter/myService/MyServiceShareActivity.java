/*
 * Lets the user transfer a service card to another phone number, then tell them by SMS, WeChat or
 * both. receiveData fills the screen from the "SERVICE" map in the intent, and the number is typed
 * or picked from contacts. giveRequest posts the transfer to the member web service and, on
 * success, opens the SMS dialog, which can also start the WeChat share. choosePhone and
 * servicesInfo are shared by the URL builder, the SMS sender and the result receiver, so both are
 * set before anything is sent. SMS results come back through a broadcast receiver registered in
 * bindWidgetId.
 */
package com.zalrovex.activity.myCenter.myService;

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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.utils.WebServiceUtil.WebServiceCallBack;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.wxapi.WXEntryActivity;
import com.zalrovex.wxapi.WXEntryActivity.ResultListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyServiceShareActivity extends MyActivity {

	private TextView checkDetailView;
	private TextView serviceNameView;
	private TextView serviceCodeView;
	private TextView cardUseLimitView;
	private TextView canUseNumView;
	private TextView allUseNumView;
	private TextView useDateView;
	private LinearLayout numLayout;
	private LinearLayout comboLayout;
	private EditText phoneNumView;
	private ImageView phoneBookView;
	private Button sureButton;
    private ImageView weixinBox;
    private LinearLayout weixinLayout;
	/**
	 * Starts true, so WeChat sharing is ticked by default; weixinLayout toggles it, and the SMS
	 * dialog and the receiver read it.
	 */
	private boolean isToWX=true;
	private IWXAPI wxApi;
	
	/**
	 * Keys read here are ID, COMBOTYPE, YEARCARDNUM, YEARCARDALLNUM, YS, YE and CHECKITEMS; the
	 * field stays an empty map when the intent has no extras.
	 */
	private Map<String, Object> servicesInfo=new HashMap<String, Object>();
	private final int SEND_SMS=2;

	@Override
	protected int getContentView() {
		return R.layout.my_service_share_activity;
	}
	@Override
	protected void bindWidgetId() {
		// The receiver is registered before the views are bound, so SMS results that arrive for
		// this screen are caught; it is unregistered on a failed send, else at onDestroy.
		mSMSResultFilter= new IntentFilter(SENT_SMS_ACTION);
		registerReceiver(mSMSReceiver, mSMSResultFilter);
		
		sureButton=(Button) findViewById(R.id.sureButton);
		serviceCodeView=(TextView) findViewById(R.id.serviceCode);
		cardUseLimitView=(TextView) findViewById(R.id.cardUseLimit);
		canUseNumView=(TextView) findViewById(R.id.canUseNum);
		allUseNumView=(TextView) findViewById(R.id.allUseNum);
		useDateView=(TextView) findViewById(R.id.startDate);
		numLayout=(LinearLayout) findViewById(R.id.layout);
		serviceNameView=(TextView) findViewById(R.id.serviceName);
		checkDetailView=(TextView) findViewById(R.id.checkDetail);
		comboLayout=(LinearLayout) findViewById(R.id.comboLayout);
		phoneNumView=(EditText) findViewById(R.id.phoneNumView);
		phoneBookView=(ImageView) findViewById(R.id.choosePhone);
		weixinLayout=(LinearLayout) findViewById(R.id.weixinLayout);
		weixinBox=(ImageView) findViewById(R.id.weixinBox);
	}
	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getResources().getString(R.string.myServiceShare_title));
		sureButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					giveRequest();
				}
			}
		});
		//微信返回数据
		WXEntryActivity.setResultListener(new ResultListener(){

			@Override
			public void onResult(int resultCode, BaseResp resp) {
				if(resultCode==BaseResp.ErrCode.ERR_OK){
					ToolUtil.ToastMessage("微信发送成功", ToolUtil.RIGHT);
				}else{
					ToolUtil.ToastMessage("微信发送失败", ToolUtil.WRONG);
				}
				WXEntryActivity.setResultListener(null);
			}
			
		});
		
		phoneBookView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					toGetPhoneNum();
				}
			}
		});
		phoneNumView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					toGetPhoneNum();
				}
			}
		});
		//选择发送微信
		weixinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the flag first so chooseWX redraws the box in the new state.
				isToWX=!isToWX;
				chooseWX();
			}
		});
		// Draws the box once at start so the image matches the initial true value.
		chooseWX();
	}
	@Override
	protected void receiveData() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			servicesInfo=(Map<String, Object>) bundle.getSerializable("SERVICE");
			String cardCode=ToolUtil.changeString(servicesInfo.get("ID"));
			// Masks the card ID: the first 8 and last 4 characters are upper-cased with "****"
			// between, so a 20-character "abcd1234efgh5678ijkl" shows as "ABCD1234****IJKL"; an ID
			// shorter than 8 characters makes substring throw.
			cardCode=cardCode.substring(0, 8).toUpperCase()+"****"+cardCode.substring(cardCode.length()-4).toUpperCase();
			serviceCodeView.setText(cardCode);
			int COMBOTYPE=ToolUtil.changeInteger(servicesInfo.get("COMBOTYPE"));
			MyLog.myShow("COMBOTYPE    "+COMBOTYPE);
			// COMBOTYPE 0 is the annual card, which shows use counts and the date range and hides
			// the package name and items; any other value shows the package and hides the card
			// fields.
			if(COMBOTYPE==0){
				//年卡
				cardUseLimitView.setText(getResources().getString(R.string.cardUseLimit_str)+"仅限于套餐二");
				canUseNumView.setText(ToolUtil.changeString(servicesInfo.get("YEARCARDNUM")));
				allUseNumView.setText(ToolUtil.changeString(servicesInfo.get("YEARCARDALLNUM")));
				// Hyphens in the YS and YE values become dots, and the two are joined with a dash.
				useDateView.setText(getResources().getString(R.string.cardUseDate_str)+ToolUtil.changeString(servicesInfo.get("YS")).replace("-", ".")+" — "+ToolUtil.changeString(servicesInfo.get("YE")).replace("-", "."));
				//套餐
				serviceNameView.setVisibility(View.GONE);
				comboLayout.setVisibility(View.GONE);
			}else{
				//套餐
				serviceNameView.setText(getResources().getString(R.string.serviceInfo_str)+MyConstants.SERVICES().get(COMBOTYPE));
				checkDetailView.setText(ToolUtil.changeString(servicesInfo.get("CHECKITEMS")));
				//年卡
				numLayout.setVisibility(View.GONE);
				cardUseLimitView.setVisibility(View.GONE);
				useDateView.setVisibility(View.GONE);
			}
		}
		
	}
	private String choosePhone="";//选择的分享手机号
	private void chooseWX() {
		if(isToWX){
			weixinBox.setImageResource(R.drawable.check_choose_rect_icon);
		}else{
			weixinBox.setImageResource(R.drawable.check_nochoose_rect_icon);
		}
	}
	private void toGetPhoneNum() {
		// Request code 1 is the case that onActivityResult handles.
		Intent intent=new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);
	}
	/***
	 * 接口调用
	 * 1获取手机  2发送短信  3调用微信
	 */
	private void giveRequest() {
		choosePhone=ToolUtil.changeString(phoneNumView.getText());
		// Builds phone from only the characters for which ToolUtil.changeInteger returns zero or
		// more; phone is what gets validated and sent.
		StringBuffer phone=new StringBuffer();
		for (int i= 0; i < choosePhone.length(); i++) {
			char c = choosePhone.charAt(i);
			if (ToolUtil.changeInteger(c)>= 0) {
				phone.append(c);
			}
		}
		MyLog.myShow("手机号      "+choosePhone);
		choosePhone.trim().replace(" ", "").replace(" ", "");
		MyLog.myShow("手机号      "+phone);
		// Checks run in order: exactly 11 kept characters, then not the logged-in user's own
		// number, and only then the web service call.
		if(phone.length()!=11){
			ToolUtil.ToastMessage("请填写正确的手机号", ToolUtil.WRONG);
		}else if(LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum().equals(phone.toString())){
			ToolUtil.ToastMessage("不能将年卡分享给自己", ToolUtil.WRONG);
		}else{
			// choosePhone now holds the cleaned number, which getShareUrl, sendSMS and the
			// receiver's log lines read later.
			choosePhone=phone.toString();
			Map<String, String> params=new HashMap<String, String>();
			//卡号
			params.put("ID",ToolUtil.changeString(servicesInfo.get("ID")));
			//分享手机号
			params.put("TRANSFEREDPHONE",phone.toString());
			params.put("COMBOTYPE",ToolUtil.changeString(servicesInfo.get("COMBOTYPE")));
			// Only a result that StringUtil.getResult turns into "1" opens the SMS dialog; WeChat
			// sharing is reached only through that dialog.
			WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "changeServiceTransferd", params, new WebServiceCallBack(){
				@Override
				public void callBack(String result) {
					if(StringUtil.getResult(result).equals("1")){
						showSMSdialog();
					}else{
						ToolUtil.ToastMessage("服务分享失败", ToolUtil.WRONG);
					}
				}});
		}
	}
	private void regToWx(){
		// A fresh API object is created and registered with the app ID on every share.
		wxApi=WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}
	private void wechatShare(){
		regToWx();
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage=new WXWebpageObject();
		MyLog.show("调用微信：");
		//填写网页的url
		webpage.webpageUrl=getShareUrl();
		WXMediaMessage msg=new WXMediaMessage(webpage);
		msg.title="驾道车体检年卡分享";
		msg.description="我已将驾道车体检的体检服务赠送给你，赶快加入“驾道”大家庭，进行车辆体检吧！";
		msg.messageExt="驾道车体检";
		Bitmap thumb=BitmapFactory.decodeResource(this.getResources(),R.drawable.app_url_icon);
		msg.setThumbImage(thumb);
		
		SendMessageToWX.Req resq=new Req();
		// The transaction tag is "webpage" followed by the current time in milliseconds; a null
		// type would give the milliseconds alone.
		resq.transaction=buildTransaction("webpage");
		resq.message=msg;
		// WXSceneSession sends the page to a chat.
		resq.scene=SendMessageToWX.Req.WXSceneSession;
		//调用api接口发送数据到微信
		wxApi.sendReq(resq);
	}
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	//组装微信的URL
	private String getShareUrl(){
		// This map is built only to compute SIGNMSG, from the same five values the query string
		// carries.
		Map<String, String> params=new HashMap<String, String>();
		params.put("SID",ToolUtil.changeString(servicesInfo.get("ID")));
		params.put("RS",LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
		params.put("RL",choosePhone);
		// FLAG is "0" when COMBOTYPE is "0" (annual card) and "1" for any other type.
		params.put("FLAG",ToolUtil.changeString(servicesInfo.get("COMBOTYPE")).equals("0")?"0":"1");
		params.put("CT",ToolUtil.changeString(servicesInfo.get("COMBOTYPE")));
		String message="http://www.share-host.example/jdic-app-weixin/jsp/weixin/YCSHARING.jsp?RS="+LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum()
		+"&RL="+choosePhone
		+"&SID="+ToolUtil.changeString(servicesInfo.get("ID"))
		+"&FLAG="+(ToolUtil.changeString(servicesInfo.get("COMBOTYPE")).equals("0")?"0":"1")
		+"&CT="+ToolUtil.changeString(servicesInfo.get("COMBOTYPE"))+"&SIGNMSG="+WebServiceUtil.getMD5Key(params);
		return message;
		
	}
	//短信发送
	public void sendSMS() {  
		//构造短信的内容
		String message="【CIC驾道车体检】您的好友"+LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum()+"送您一次驾道车体检的体检服务,确认点击"+getShareUrl();
		SmsManager smsMgr = SmsManager.getDefault();      
		smsMgr.divideMessage(message);
		//消息发送后的监听
		Intent sentIntent = new Intent(SENT_SMS_ACTION);  
		// One PendingIntent with request code 0 and SENT_SMS_ACTION reports every send to
		// mSMSReceiver.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0); 
		//如果字符个数大于70，用sendMultipartTextMessage分开发送
		if(message.length()>70){    
			ArrayList<String> msgs = smsMgr.divideMessage(message);  
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();   
			for(int i=0; i<msgs.size(); i++){      
				sentIntents.add(sentPI);  
			}      
			smsMgr.sendMultipartTextMessage(choosePhone, null, msgs, sentIntents, null);       
		}else{    
			//不超过70个字符直接发送
			smsMgr.sendTextMessage(choosePhone, null, message, sentPI, null); 
		}
    } 
	//发送短信
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private IntentFilter mSMSResultFilter ;
	/**
	 * Created as a field so it already exists when bindWidgetId registers it.
	 */
	private SMSSendResultReceiver mSMSReceiver=new SMSSendResultReceiver();
	//短信发送结果
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A failed send has already unregistered the receiver.
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, as after the failure branch below.
			unregisterReceiver(mSMSReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	class SMSSendResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
		   // RESULT_OK counts as success and any other code as failure; when WeChat is not ticked,
		   // the screen closes after either outcome, and otherwise it stays open.
		   switch (getResultCode()) {
			   case Activity.RESULT_OK:
				   //发送成功后的处理
				   MyLog.myShow("发送短信到 "+choosePhone+" 成功!");
				   sendMessage=true;
				   ToolUtil.ToastMessage("短信发送成功", ToolUtil.RIGHT);
				   if(!isToWX){
					   finish();
				   }
				   break;
			   default:
				   MyLog.myShow("发送短信到 "+choosePhone+" 失败!");
				   sendMessage=false;
				   ToolUtil.ToastMessage("短信发送失败", ToolUtil.WRONG);
				   if(!isToWX){
					   finish();
				   }
				   // A failure unregisters the receiver at once; after a success onDestroy does.
				   unregisterReceiver(this);
				   break;
		   }	
		}
	}
	private boolean sendMessage=false;
	private void showSMSdialog(){
		final MyAlertDialog dialog=new MyAlertDialog(this);
		dialog.show();
		// Touching outside does not close the dialog, so the user must pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("发送短信");
		dialog.setNotice("系统需要通过您的手机发送分享短信给您的好友，可能会产生短信资费，您确定是否继续使用短信方式发送");
		//选择不发送短信
		dialog.setNegativeButton(getResources().getString(R.string.cancel_str), new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isToWX){
					wechatShare();
				}
				dialog.dismiss();
			}});
		//选择发送短信
		dialog.setPositiveButton(getResources().getString(R.string.sure_str), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirm sends the SMS first and then, if the box is ticked, starts the WeChat
				// share.
				sendSMS();
				if(isToWX){
					wechatShare();
				}
				dialog.dismiss();
			}});
	}
	List<String> phoneNums=new ArrayList<String>();
	@SuppressWarnings("deprecation")
	private void getContactPhone(Cursor cursor) {
		// Cleared so that numbers from an earlier pick don't mix with this one.
		phoneNums.clear();
		try {
			String phoneName="";
			int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			int phoneNum = cursor.getInt(phoneColumn);
			// Contacts flagged with no phone number skip the Phone query, leaving phoneNums empty.
			if (phoneNum > 0) {  
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);  
				String contactId = cursor.getString(idColumn);  
				// Reads every Phone row whose CONTACT_ID matches the picked contact.
				Cursor phones = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null,  
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="+ contactId, 
				null, null ); 
				if (phones.moveToFirst()) { 
					while (!phones.isAfterLast()) { 
						int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); 
						phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE); 
						phoneName = phones.getString(phones.getColumnIndexOrThrow(Phone.DISPLAY_NAME)); 
						String phoneNumber = phones.getString(index); 
						phoneNumber.replace(" ", "");
						// After the loop, choosePhone holds the contact's last number and
						// phoneName the display name from the last row.
						choosePhone=phoneNumber;
						phoneNums.add(phoneNumber);
						phones.moveToNext();
					}
					if (!phones.isClosed()) { 
						phones.close(); 
					} 
				} 
			}
			// With more than one number, a list dialog titled with the contact name lets the user
			// choose; otherwise the field shows choosePhone, which is the single number, or the
			// earlier value when the contact has none.
			if(phoneNums.size()>1){
				ArrayAdapter<String> adapter=new ArrayAdapter<String>(MyServiceShareActivity.this, R.layout.list_dialog_choose_item,R.id.mainItemText, phoneNums);
				final MyAlertDialog phoneDialog = new MyAlertDialog(MyServiceShareActivity.this);
				phoneDialog.show();
				ListView listView=new ListView(MyServiceShareActivity.this);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						choosePhone=phoneNums.get(position);
						phoneNumView.setText(choosePhone);
						phoneDialog.dismiss();
					}
				});
				phoneDialog.setTitle("请选择一个号码（"+phoneName+"）");
				phoneDialog.dialogAddView(listView);
			}else{
				phoneNumView.setText(choosePhone);
			}
		} catch (RuntimeException e) {
			ToolUtil.ToastMessage("请允许获取通讯录权限", ToolUtil.WRONG);
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// choose phone number
		switch (requestCode) {
		case 1:
			// data is null when the picker returns without a choice, so nothing is read.
			if(data != null){
				Uri uri=data.getData();
				// The cursor is positioned on the picked contact's row before getContactPhone
				// reads its columns.
				Cursor cursor=this.managedQuery(uri, null,null,null,null);
				cursor.moveToFirst();
				getContactPhone(cursor);
			}
			break;
		}
	}
}
