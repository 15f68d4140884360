/*
 * Collects payment for an existing order. The intent supplies ORDER_CODE, the order amount and a
 * starting coupon, and setPayMoney shows the amount, the discount and their difference. The
 * confirm button runs createTrace, which sends the discounted amount to the member web service
 * once choosePayType has set a method. A "1" reply goes through createSuccessHandler into toPay,
 * which starts ZFBPayUtil or WXPayUtil. onActivityResult either replaces the coupon or closes the
 * screen, depending on the request code.
 */
package com.zalrovex.activity.myOrder.order;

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
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.other.pay.WXPayUtil;
import com.zalrovex.activity.other.pay.ZFBPayUtil;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class OrderPayActivity extends MyActivity {

	private TextView orderPriceView;// 订单总金额
	private TextView couponMoneyView;// 优惠金额
	private TextView couponPriceView;// 优惠金额
	private LinearLayout couponLayout;// 优惠券
	private Button sureButton;// 确定按钮
	private TextView payPriceView;// 实际支付金额

	private LinearLayout zhifubaoLayout;// 支付宝支付
	private ImageView zhifubaoBox;
	private ImageView zhifubaoIcon;
	private LinearLayout weixinLayout;// 微信支付
	private ImageView weixinBox;
	private ImageView weixinIcon;

	private Map<String, String> orderInfo;
	private String ORDER_CODE;
	/**
	 * -1 until a method is picked; zhifubaoLayout sets 1 and weixinLayout sets 0, and toPay sends
	 * 1 to ZFBPayUtil and any other value to WXPayUtil.
	 */
	private int payType = -1;// 支付方式
	/**
	 * Bundle.getDouble returns 0.0 for a missing key, so both amounts default to 0; a
	 * COUPON_CHOOSE result can later replace coupon.
	 */
	private double money = 0;
	private double coupon = 0;

	@Override
	protected int getContentView() {
		return R.layout.order_pay_activity;
	}

	@Override
	protected void bindWidgetId() {
		orderPriceView = (TextView) findViewById(R.id.orderPrice);
		couponMoneyView = (TextView) findViewById(R.id.couponMoney);
		couponPriceView = (TextView) findViewById(R.id.couponPrice);
		couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
		payPriceView = (TextView) findViewById(R.id.payPrice);

		zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubaoLayout);
		zhifubaoBox = (ImageView) findViewById(R.id.zhifubaoBox);
		zhifubaoIcon = (ImageView) findViewById(R.id.zhifubaoIcon);

		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weixinBox = (ImageView) findViewById(R.id.weixinBox);
		weixinIcon = (ImageView) findViewById(R.id.weixinIcon);

		sureButton = (Button) findViewById(R.id.sureButton);

	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("订单付款");
		zhifubaoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePayType(1);
			}
		});
		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePayType(0);
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createTrace();
			}
		});
	}

	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ORDER_CODE = bundle.getString("ORDER_CODE");
			orderInfo = (Map<String, String>) bundle.getSerializable("ORDER");
			money = bundle.getDouble("MONEY");
			coupon = bundle.getDouble("COUPON");
			// Must follow the reads of money and coupon, since it shows whatever values they hold
			// when it is called.
			setPayMoney();
		}
	}

	// 选择支付方式
	private void choosePayType(int flag) {
		payType = flag;
		// Each option also swaps its icon between a chosen and a gray version; any flag other than
		// 1 is drawn as the weixin choice.
		if (payType == 1) {
			zhifubaoBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			zhifubaoIcon.setImageResource(R.drawable.zhifubao_choose_icon);
			weixinBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			weixinIcon.setImageResource(R.drawable.weixin_no_choose_gray_icon);
		} else {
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
		// Example: money 100.0 and coupon 20.0 show 100.0, then 20.0 in two views, and a payable
		// 80.0; createTrace and toPay send that same difference.
		payPriceView.setText(ToolUtil.changeString(money - coupon));
	}

	/**
	 * Request codes checked in onActivityResult: 1 brings back a chosen coupon, 2 a payment
	 * outcome.
	 */
	private int COUPON_CHOOSE = 1;
	private int TO_PAY = 2;
	/**
	 * Holds the last coupon map from a COUPON_CHOOSE result; only its FAVORABLEFEE entry is read,
	 * and it overwrites coupon.
	 */
	private Map<String, Object> couponUse;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no intent or no extras changes nothing, so coupon keeps its current value.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (requestCode == COUPON_CHOOSE) {// 优惠券选择界面传来
					couponUse = (Map<String, Object>) bundle.getSerializable("COUPON");
					coupon = ToolUtil.changeDouble(couponUse.get("FAVORABLEFEE"));
					setPayMoney();
				} else if (requestCode == TO_PAY) {// 生成交易信息界面传来
					// A nonzero success closes the screen; zero keeps it open for another attempt.
					if (bundle.getInt("success") != 0) {
						finish();
					}
				}
			}
		}
	}

	private Handler createSuccessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = ToolUtil.changeString(msg.obj);
			String url = StringUtil.getContent(result);
			toPay(url);
		}
	};

	// 交易创建成功后发起支付
	private void toPay(String url) {
		Bundle bundle = new Bundle();
		bundle.putInt("IS_YEAR_CARD", 1);
		bundle.putInt("ISTEN", payType);
		// PAY_ORDER_CODE is the existing order's code from the intent, which differs from this
		// screen's own OTHER_PAY_ORDER.
		bundle.putString("PAY_ORDER_CODE", ORDER_CODE);
		// OTHER_PAY_ORDER is created once per activity instance. It is the same UUID as the
		// otherPayOrder sent in createTrace.
		bundle.putString("OTHER_PAY_ORDER", OTHER_PAY_ORDER);
		// The SDK is charged the discounted amount, money minus coupon, as the trace request sends.
		bundle.putString("MONEY", ToolUtil.changeString(money - coupon));
		bundle.putString("NOTIFY_URL", url);
		// Only the ZFBPayUtil branch gets a listener that finishes on a nonzero success; the
		// WXPayUtil branch passes none.
		if (payType == 1) {
			new ZFBPayUtil(OrderPayActivity.this, bundle, new ZFBPayUtil.ResultListener() {
				@Override
				public void onResult(Bundle data) {
					if (data.getInt("success") != 0) {
						finish();
					}
				}
			});
		} else {
			new WXPayUtil(OrderPayActivity.this, bundle);
		}
	}

	/**
	 * Set by a field initializer, so it exists before any click listener can reach createTrace.
	 */
	String OTHER_PAY_ORDER = ToolUtil.getUUID();

	// 创建订单之前判断是否选择了支付方式
	private void createTrace() {
		// Until a method is chosen, the toast is the only effect and nothing is sent.
		if (payType < 0) {
			ToolUtil.ToastMessage("请选择付款方式", ToolUtil.WRONG);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// Each confirm sends the screen's OTHER_PAY_ORDER, the one passed to the pay helper, so
			// repeated taps update the same trace for the same ORDER_CODE.
			params.put("otherPayOrder", OTHER_PAY_ORDER);
			// The payType parameter is always "0"; the chosen method is sent as isTen instead.
			params.put("payType", "0");
			params.put("payItem", ORDER_CODE);
			params.put("payMoney", ToolUtil.changeString(money - coupon));
			params.put("code", LocationInfo.getInstance().getLocationInfo().getChooseCity());
			params.put("isTen", ToolUtil.changeString(payType));
			WebServiceUtil.callWebService(OrderPayActivity.this, Services.MEMBER_SERVICE,
					"createPayTraceNew", params, new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void callBack(String result) {
							// Any reply other than "1" shows an error toast and leaves the screen
							// open, so the user can confirm again.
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

}
