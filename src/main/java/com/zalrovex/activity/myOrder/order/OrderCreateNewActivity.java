/*
 * Shows one combo passed in the launching intent, lets the user pick one of two payment methods,
 * then registers a payment trace with the member web service and hands off to a payment helper.
 * receiveData fills the price views and keeps COMBOTYPE and COMBOPRICE. choosePayWay records
 * payWay. The confirm button runs createTrace, which sends the request only after payWay is set. A
 * reply of "1" is posted to createSuccessHandler, which passes the reply's content to toPay as the
 * notify URL.
 */
package com.zalrovex.activity.myOrder.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zalrovex.widget.imageView.MyImageView;

import java.util.HashMap;
import java.util.Map;

public class OrderCreateNewActivity extends MyActivity {

	private RelativeLayout comboLayout;// 当前选中套餐展示

	private LinearLayout weixinLayout;// 微信支付
	private LinearLayout zhifubaoLayout;// 支付宝支付

	private MyImageView comboIconView;
	private TextView comboNameView;
	private TextView comboOldPriceView;
	private TextView comboNowPriceView;

	private TextView comboPriceView;
	private Button sureButton;// 确定按钮

	private ImageView weixinBox;
	private ImageView zhifubaoBox;

	private String COMBOTYPE;
	/**
	 * Starts as an empty map so it is non-null before receiveData; a launch carrying a "COMBO"
	 * extra replaces it with that map.
	 */
	private Map<String, Object> comboInfo = new HashMap<String, Object>();

	/**
	 * -1 means nothing chosen and blocks createTrace; weixinLayout sets 0 and zhifubaoLayout sets
	 * 1, and toPay sends 1 to ZFBPayUtil and any other value to WXPayUtil.
	 */
	private int payWay = -1;// 选择的支付方式
	/**
	 * Read from the combo's DISCOUNT entry, not CHECKFEE; this is the amount shown as the current
	 * price, sent as payMoney and passed on as MONEY, and it stays 0 when the intent has no
	 * extras.
	 */
	private double COMBOPRICE;
	private String ORDER_CODE;

	@Override
	protected int getContentView() {
		return R.layout.order_create_new_activity;
	}

	@Override
	protected void bindWidgetId() {
		comboLayout = (RelativeLayout) findViewById(R.id.comboLayout);
		comboIconView = (MyImageView) findViewById(R.id.comboIcon);
		comboNameView = (TextView) findViewById(R.id.comboName);
		comboOldPriceView = (TextView) findViewById(R.id.comboOldPrice);
		comboNowPriceView = (TextView) findViewById(R.id.comboNowPrice);

		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weixinBox = (ImageView) findViewById(R.id.weixinBox);
		zhifubaoBox = (ImageView) findViewById(R.id.zhifubaoBox);
		zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubaoLayout);

		comboPriceView = (TextView) findViewById(R.id.orderPrice);

		sureButton = (Button) findViewById(R.id.sureButton);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("确认订单");
		weixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choosePayWay(0);
			}
		});
		zhifubaoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePayWay(1);
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 生成订单
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					createTrace();
				}

			}
		});

		// One id per screen instance: each confirm tap reuses it as both otherPayOrder and
		// payItem, and toPay passes it as PAY_ORDER_CODE and OTHER_PAY_ORDER.
		ORDER_CODE = ToolUtil.getUUID();

	}

	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Writes into comboIconView and the other views, so bindWidgetId must have run before
			// this.
			comboInfo = (Map<String, Object>) bundle.getSerializable("COMBO");
			COMBOTYPE = ToolUtil.changeString(comboInfo.get("COMBOTYPE"));
			comboIconView.setImageUri(comboInfo.get("CHECKITEMPICTURE"));
			comboNameView.setText(ToolUtil.changeString(comboInfo
					.get("CHECKITEMS")));
			COMBOPRICE = ToolUtil.changeDouble(comboInfo.get("DISCOUNT"));
			comboOldPriceView.setText(getResources().getString(R.string.renminbi)
					+ ToolUtil.changeDouble(comboInfo.get("CHECKFEE")));
			// A double concatenates with its decimal part, so a DISCOUNT of 199 shows as the
			// renminbi string followed by 199.0.
			comboNowPriceView.setText(getResources().getString(
					R.string.renminbi)
					+ COMBOPRICE);
			comboPriceView.setText(getResources().getString(
					R.string.combo_price_str)
					+ getResources().getString(R.string.renminbi) + COMBOPRICE);
		}

	}

	// 选择支付方式
	private void choosePayWay(int flag) {
		payWay = flag;
		if (payWay == 0) {
			// Exactly one box shows the green check; any flag other than 0 is drawn as the
			// zhifubao choice.
			weixinBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			zhifubaoBox
					.setImageResource(R.drawable.checkbox_gray_no_choose_circle_icon);
		} else {
			weixinBox
					.setImageResource(R.drawable.checkbox_gray_no_choose_circle_icon);
			zhifubaoBox
					.setImageResource(R.drawable.checkbox_green_choose_icon);
		}
	}

	// 创建订单之前判断是否选择了支付方式
	private void createTrace() {
		if (payWay < 0) {
			ToolUtil.ToastMessage("请选择付款方式", ToolUtil.WRONG);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("otherPayOrder", ORDER_CODE);
			// payType is always the string "0"; the chosen method travels as isTen, so payWay 1 is
			// sent as "1".
			params.put("payType", "0");
			params.put("payItem", ORDER_CODE);
			params.put("code", LocationInfo.getInstance().getLocationInfo()
					.getChooseCity());
			params.put("payMoney", ToolUtil.changeString(COMBOPRICE));
			params.put("isTen", ToolUtil.changeString(payWay));
			params.put("COMBOTYPE", COMBOTYPE);
			WebServiceUtil.callWebService(OrderCreateNewActivity.this,
					Services.MEMBER_SERVICE, "newPayTrace", params,
					new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void callBack(String result) {
							// Only a "1" result continues, and any other reply ends the flow here
							// with no message. The reply goes through createSuccessHandler, so
							// toPay runs on the handler's thread instead of the callback's.
							if (StringUtil.getResult(result).equals("1")) {
								Message msg = Message
										.obtain(createSuccessHandler);
								msg.obj = result;
								createSuccessHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	/**
	 * The no-argument Handler built in a field initializer is bound to the thread that creates the
	 * activity, the main thread.
	 */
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
		bundle.putInt("ISTEN", payWay);
		bundle.putString("PAY_ORDER_CODE", ORDER_CODE);
		bundle.putString("OTHER_PAY_ORDER", ORDER_CODE);
		bundle.putString("MONEY", ToolUtil.changeString(COMBOPRICE));
		bundle.putString("NOTIFY_URL", url);
		bundle.putString("COMBOTYPE", COMBOTYPE);
		if (payWay == 1) {
			// Only this branch gets a result listener, which closes the screen on a nonzero
			// success; the WXPayUtil branch passes none.
			new ZFBPayUtil(OrderCreateNewActivity.this, bundle,
					new ZFBPayUtil.ResultListener() {
						@Override
						public void onResult(Bundle data) {
							if (data.getInt("success") != 0) {
								finish();
							}
						}
					});
		} else {
			new WXPayUtil(OrderCreateNewActivity.this, bundle);
		}
	}
}
