/*
 * Shows an order's price, the coupon discount and the amount due, then sends the chosen payment
 * through an external pay helper. onCreate binds the views and listeners, then reads the intent
 * extras and renders the amounts. Tapping the zhifubao or weixin row sets payType. The confirm
 * button calls createTrace, which posts a pay-trace request to the member service. On success, the
 * response goes through createSuccessHandler to toPay, which bundles the order data with the
 * notify URL and starts ZFBPayUtil or WXPayUtil. Results that come back through onActivityResult
 * either replace the coupon and redraw the amounts, or close the screen.
 */
package com.zalrovex.activity.sureCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.other.pay.WXPayUtil;
import com.zalrovex.activity.other.pay.ZFBPayUtil;
import com.zalrovex.constants.Method_Member;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class OrderPayActivity extends Activity{
	private TextView titleView,orderPriceView,couponMoneyView,couponPriceView,payPriceView;
	private LinearLayout zhifubaoLayout,weixinLayout,couponLayout;
	private ImageView backView,zhifubaoBox,weixinBox,zhifubaoIcon,weixinIcon;
	private Button sureButton;
	
	/**
	 * -1 means no method has been chosen, and createTrace refuses to go on until choosePayType
	 * sets 1 (zhifubao) or 0 (weixin).
	 */
	private int payType=-1;
	/**
	 * The amount due is always money minus coupon, e.g. 100 and 20 give 80, which is shown, sent
	 * to the server and handed to the pay helper; a coupon larger than money gives a negative
	 * figure.
	 */
	private double money=0,coupon=0;
	
	/**
	 * Request codes that onActivityResult compares against to tell a coupon pick from a payment
	 * result.
	 */
	private int COUPON_CHOOSE=1,TO_PAY=2;
	
	private String ORDER_CODE;
	/**
	 * Holds the coupon map last returned to onActivityResult; only its FAVORABLEFEE entry is read.
	 */
	private Map<String,Object> couponUse;
	private Map<String,String> orderInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_activity);
		bindWidgetId();
		bindWidgetListener();
		// Must run after bindWidgetId, because setPayMoney writes into the views it looks up.
		receiveData();
	}

	private void bindWidgetId() {
		titleView=(TextView)findViewById(R.id.headTitle);
		backView=(ImageView)findViewById(R.id.headLeftImage);
		orderPriceView=(TextView)findViewById(R.id.orderPrice);
		couponMoneyView=(TextView)findViewById(R.id.couponMoney);
		couponPriceView=(TextView)findViewById(R.id.couponPrice);
		couponLayout=(LinearLayout)findViewById(R.id.couponLayout);
		payPriceView=(TextView)findViewById(R.id.payPrice);
		zhifubaoLayout=(LinearLayout)findViewById(R.id.zhifubaoLayout);
		zhifubaoBox=(ImageView)findViewById(R.id.zhifubaoBox);
		zhifubaoIcon=(ImageView)findViewById(R.id.zhifubaoIcon);
		weixinLayout=(LinearLayout)findViewById(R.id.weixinLayout);
		weixinBox=(ImageView)findViewById(R.id.weixinBox);
		weixinIcon=(ImageView)findViewById(R.id.weixinIcon);
		sureButton=(Button)findViewById(R.id.sureButton);
	}

	private void bindWidgetListener() {
		titleView.setText("订单支付");
		backView.setVisibility(View.VISIBLE);
		
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		zhifubaoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				choosePayType(1);
			}
		});
	
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				choosePayType(0);
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createTrace();
			}
		});
	}
	private void receiveData() {
		Bundle bundle=getIntent().getExtras();
		// Without extras, ORDER_CODE stays null, money and coupon stay 0, and the price views keep
		// their layout text.
		if (bundle!=null) {
			ORDER_CODE=bundle.getString("ORDER_CODE");
			orderInfo=(Map<String, String>) bundle.getSerializable("ORDER");
			money=bundle.getDouble("MONEY");
			coupon=bundle.getDouble("COUPON");
			setPayMoney();
		}
	}
	private void choosePayType(int flag) {
		payType=flag;
		// Any flag other than 1 takes the weixin branch; both branches set all four images, so
		// exactly one row looks selected.
		if (payType==1) {
			zhifubaoBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			zhifubaoIcon.setImageResource(R.drawable.zhifubao_choose_icon);
			weixinBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			weixinIcon.setImageResource(R.drawable.weixin_no_choose_gray_icon);
		}else {
			zhifubaoBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			zhifubaoIcon.setImageResource(R.drawable.zhifubao_no_choose_gray_icon);
			weixinBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			weixinIcon.setImageResource(R.drawable.weixin_choose_icon);
		}
	}
	

	private void setPayMoney() {
		orderPriceView.setText(ToolUtil.changeString(money));
		couponMoneyView.setText(ToolUtil.changeString(coupon));
		couponPriceView.setText(ToolUtil.changeString(coupon));
		payPriceView.setText(ToolUtil.changeString(money-coupon));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null!=data) {
			Bundle bundle=data.getExtras();
			if (null!=bundle) {
				if (requestCode==COUPON_CHOOSE) {
					couponUse=(Map<String, Object>) bundle.getSerializable("COUPON");
					// Replaces the earlier discount rather than adding to it, so picking a second
					// coupon gives 100 - 30 = 70, not 100 - 20 - 30.
					coupon=ToolUtil.changeDouble(couponUse.get("FAVORABLEFEE"));
					setPayMoney();
				}else if (requestCode==TO_PAY) {
					// getInt returns 0 when the key is absent, so only a non-zero success closes
					// the screen; otherwise the user can pay again.
					if (bundle.getInt("success")!=0) {
						finish();
					}
				}
			}
		}
	}
	
	//创建支付单
	String OTHER_PAY_ORDER=ToolUtil.getUUID();
	/**
	 * Validates the chosen method, then asks the server to create a pay trace; the payment itself
	 * starts only once the server answers with result "1".
	 */
	private void createTrace() {
		if (payType<0) {
			ToolUtil.ToastMessage("请选择付款方式", ToolUtil.WRONG);
		}else {
			Map<String, String> params=new HashMap<>();
			// OTHER_PAY_ORDER is generated once per activity and also passed to the pay helper, so
			// repeated taps update the same trace.
			params.put("otherPayOrder", OTHER_PAY_ORDER);
			// The payType parameter is always "0"; the chosen method travels as isTen instead.
			params.put("payType", "0");
			params.put("payItem", ORDER_CODE);
			// The server receives the price after the coupon, the amount that toPay charges.
			params.put("payMoney", ToolUtil.changeString(money-coupon));
			// The current city from the LocationInfo singleton is sent as code.
			params.put("code", LocationInfo.getInstance().getLocationInfo().getCity());
			params.put("isTen", ToolUtil.changeString(payType));

			WebServiceUtil.callWebService(OrderPayActivity.this, Services.MEMBER_SERVICE, Method_Member.CREATE_PAY_TRACE, params, new WebServiceUtil.WebServiceCallBack() {
				@Override
				public void callBack(String result) {
					// The callback does not touch views on success; it posts to
					// createSuccessHandler, so toPay runs on the thread that owns that handler.
					if (StringUtil.getResult(result).equals("1")) {
						Message msg=Message.obtain(createSuccessHandler);
						msg.obj=result;
						createSuccessHandler.sendMessage(msg);
					}else {
						ToolUtil.ToastMessage("操作异常\n请检查信息后在确认购买",ToolUtil.WRONG);
					}
				}
			});
		}
	}
	/**
	 * Created as a field with the no-looper Handler constructor, so it is bound to the thread that
	 * builds the activity, which is the main thread.
	 */
	private Handler createSuccessHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result=ToolUtil.changeString(msg.obj);
			// The content part of the create-trace response is used as the notify URL for the pay
			// helper.
			String url=StringUtil.getContent(result);
			toPay(url);
		}
	};
	private void toPay(String url){
		Bundle bundle=new Bundle();
		// IS_YEAR_CARD is always 1 from this screen, while ISTEN carries the chosen method (1 or
		// 0).
		bundle.putInt("IS_YEAR_CARD", 1);
		bundle.putInt("ISTEN", payType);
		bundle.putString("PAY_ORDER_CODE", ORDER_CODE);
		bundle.putString("OTHER_PAY_ORDER", OTHER_PAY_ORDER);
		bundle.putString("MONEY", ToolUtil.changeString(money-coupon));
		bundle.putString("NOTIFY_URL", url);
		
		if (payType==1) {
			new ZFBPayUtil(this, bundle, new ZFBPayUtil.ResultListener() {
				@Override
				public void onResult(Bundle data) {
					// Same rule as the TO_PAY result: a non-zero success closes the screen, and
					// zero keeps it open.
					if (data.getInt("success")!=0) {
						finish();
					}
				}
			});
		}else {
			// No listener is passed for weixin and nothing is started with TO_PAY, so that path
			// leaves the screen open.
			new WXPayUtil(this, bundle);
		}
	}
}
