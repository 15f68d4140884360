/*
 * Lets the user buy a one-year card. On every onStart it asks the member service for the card
 * price and usage count. On confirm it posts a payment trace and hands the returned notify URL to
 * a payment helper. Web-service callbacks forward their results through Handler fields created
 * with the activity, so the field and view updates run on that handler's looper. payWay, money and
 * the two order codes are the shared state that createTrace and toPay read. The screen closes when
 * the payment helper or an activity result reports a nonzero success flag.
 */
package com.zalrovex.activity.myCenter.myYearCard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.other.pay.WXPayUtil;
import com.zalrovex.activity.other.pay.ZFBPayUtil;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.checkBox.MyCheckView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class MyYearCardAddActivity extends MyActivity {
	private LinearLayout carLayout;
	private TextView carNumView ,cardDateView , moneyView , allCountView;
	private MyCheckView zhifubaoView , weixinView;
	private Button sureButton;
	
	/**
	 * Both are yyyy-MM-dd strings computed once in bindWidgetListener and passed on as START_DATE
	 * and END_DATE.
	 */
	private String startDate , endDate;
	/**
	 * payWay stays -1 until a payment option is tapped. 1 selects zhifubaoView and the ZFBPayUtil
	 * path, 0 selects weixinView and the WXPayUtil path, and the same value is sent as isTen.
	 */
	private int payWay = -1 , CAR_CHOOSE = 0 ;
	private double money ;
	/**
	 * Both codes are generated once per activity instance, so every confirm on this screen resends
	 * the same pair to the server and to the payment helper.
	 */
	private String PAY_ORDER_CODE = ToolUtil.getUUID() , OTHER_PAY_ORDER = ToolUtil.getUUID();
	
	@Override
	protected int getContentView() {
		return R.layout.my_year_card_add_activity;
	}

	@Override
	protected void bindWidgetId() {
		carLayout = (LinearLayout)findViewById(R.id.carLayout);
		carNumView = (TextView)findViewById(R.id.carNumber);
		cardDateView = (TextView)findViewById(R.id.yearDate);
		moneyView = (TextView)findViewById(R.id.allPrice);
		allCountView = (TextView)findViewById(R.id.allUseNum);
		zhifubaoView = (MyCheckView)findViewById(R.id.zhifubao);
		weixinView = (MyCheckView)findViewById(R.id.weixinzhifu);
		sureButton = (Button)findViewById(R.id.sureButton);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("购买年卡");
		zhifubaoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePayWay(1);
			}
		});
		
		weixinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePayWay(0);
			}
		});
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		startDate = format.format(new Date());
		// The end date is the same calendar day one year on; GregorianCalendar moves Feb 29 to Feb
		// 28 when the next year is not a leap year.
		calendar.add(Calendar.YEAR , 1);
		endDate = format.format(calendar.getTime());
		cardDateView.setText(startDate + " ─ " + endDate);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isFastDoubleClick filters repeated taps, so one press does not post several
				// traces.
				if(!FastDoubleClickUtil.isFastDoubleClick())
					createTrace();
			}
		});
	}
	
	/**
	 * Keeps the two check views mutually exclusive; any flag other than 1 is treated like 0.
	 */
	private void choosePayWay(int flag){
		payWay = flag;
		if(flag == 1){
			weixinView.setCheck(false);
			zhifubaoView.setCheck(true);
		}else{
			weixinView.setCheck(true);
			zhifubaoView.setCheck(false);
		}
	}
	
	/**
	 * money is whatever queryMoney last loaded. If that query has not finished or failed, money is
	 * still 0.0, and no trace is created.
	 */
	private void createTrace() {
		// The checks run in order, so a missing payment choice is reported before a missing price.
		if(payWay < 0){
			ToolUtil.ToastMessage("请选择付款方式",ToolUtil.WRONG);
		}else if(money <= 0){
			ToolUtil.ToastMessage("年卡价格未获取，请稍后再试",ToolUtil.WRONG);
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("otherPayOrder", OTHER_PAY_ORDER);
			params.put("payType", "1");
			params.put("payItem", PAY_ORDER_CODE);
			params.put("payMoney", ToolUtil.changeString(money));
			params.put("code", LocationInfo.getInstance().getLocationInfo().getChooseCity());
			params.put("isTen", ToolUtil.changeString(payWay));
			WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,"createPayTraceNew", params,
					new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void callBack(String result) {
							// Only a result code of "1" moves on to payment; anything else shows
							// an error toast and leaves the screen as it is.
							if (StringUtil.getResult(result).equals("1")) {
								Message msg = Message.obtain(createSuccessHandler);
								msg.obj = result;
								createSuccessHandler.sendMessage(msg);
							} else {
								ToolUtil.ToastMessage("操作异常\n请检查信息后在确认购买",
										ToolUtil.WRONG);
							}
						}
					});
		}
	}

	/**
	 * Takes the content part of the trace response and uses it as the payment notify URL.
	 */
	private Handler createSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = ToolUtil.changeString(msg.obj);
			String url = StringUtil.getContent(result);
			toPay(url);
		}
	};

	private void toPay(String url) {
		Bundle bundle = new Bundle();
		bundle.putInt("IS_YEAR_CARD", 0);
		bundle.putInt("ISTEN", payWay);
		bundle.putString("PAY_ORDER_CODE", PAY_ORDER_CODE);
		bundle.putString("OTHER_PAY_ORDER", OTHER_PAY_ORDER);
		bundle.putString("MONEY", ToolUtil.changeString(money));
		bundle.putString("NOTIFY_URL", url);
		bundle.putString("START_DATE", startDate);
		bundle.putString("END_DATE", endDate);
		bundle.putString("SUBJECT", "驾道车检年卡");
		Intent intent = new Intent();
		// payWay is 0 or 1 here because createTrace refuses -1, so the else branch means the
		// WXPayUtil path.
		if (payWay == 1) {
			new ZFBPayUtil(this, bundle, new ZFBPayUtil.ResultListener() {
				@Override
				public void onResult(Bundle extra) {
					// Only a nonzero success int closes the screen; Bundle.getInt returns 0 when
					// the key is absent.
					if (extra.getInt("success") != 0)
						finish();
				}
			});
		} else
			new WXPayUtil(this, bundle);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so the price is reloaded each time the screen comes back into
		// view, for example after a payment screen.
		queryMoney();
	}
	
	private void queryMoney(){
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,"getYearCardMoney", new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				// A failed query is dropped without a message, and money keeps its previous value.
				if (StringUtil.getResult(result).equals("1")) {
					Message msg = Message.obtain(successHandler);
					msg.obj = result;
					successHandler.sendMessage(msg);
				} 
			}
		});
	}
	
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			if (StringUtil.getResult(resultStr).equals("1")) {
				Map<String, Object> data = ToolUtil.analyseJsonToMap(resultStr);
				// money is the value createTrace checks for the price, so buying is refused until
				// this runs with a positive MONEY.
				money = ToolUtil.changeDouble(data.get("MONEY"));
				moneyView.setText(ToolUtil.changeString(Double.valueOf(money)));
				allCountView.setText(ToolUtil.changeString(data.get("ALLCOUNT")));
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests are not told apart by requestCode; any returned extras with a nonzero success
		// close the screen.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.getInt("success") != 0)
					finish();
			}
		}
	}
}
