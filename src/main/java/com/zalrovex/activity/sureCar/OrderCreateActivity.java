/*
 * Builds the screen that confirms a check order and submits it. receiveData fills checkItems and
 * money either from one combo map in the intent or from the bought items in SureCarInfo, then
 * loads the default car. The car and coupon pickers report back through onActivityResult, which
 * refreshes the car panel or the coupon and payable amounts. For a combo whose name contains 二 or
 * 2, resetCar runs a carIsYearCard query whose handler sets isHaveCard. The confirm button checks
 * pay type and car, posts createCheckOrder, and successHandler either shows a closing dialog or
 * opens OrderPayActivity.
 */
package com.zalrovex.activity.sureCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.myCenter.myCar.ChooseMyCarActivity;
import com.zalrovex.activity.myCenter.myCoupon.MyCouponQueryActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.utils.WebServiceUtil.WebServiceCallBack;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.imageView.MyImageView;
import com.zalrovex.widget.listView.MListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderCreateActivity extends Activity {

	private TextView titleView;
	private ImageView backView;

	private LinearLayout carLayout;
	private TextView carNumView;
	private TextView carPlateColorView;
	private MyImageView carLogoView;
	private TextView carNameView;
	private TextView carCXView;
	private TextView carPLView;
	private TextView carSCNFView;
	
	private LinearLayout comboLayout;
	private MyImageView comboIconView;
	private TextView comboNameView;
	private TextView comboOldPriceView;
	private TextView comboNowPriceView;
	
	private LinearLayout itemLayout;
	private MListView itemListView;
	private TextView allPriceView;

	private LinearLayout daodianzhifuLayout;
	private ImageView daodianzhifuIcon;
	private ImageView daodianzhifuBox;
	private LinearLayout zaixianzhifuLayout;
	private ImageView zaixianzhifuIcon;
	private ImageView zaixianzhifuBox;
	
	private TextView orderPriceView;
	private TextView couponPriceView;
	private TextView payPriceView;
	
	private LinearLayout couponLayout;
	private TextView couponMoneyView;
	
	private Button sureButton;
	
	/**
	 * Items sent as checkOrderItem. In item mode these are the SureCarInfo maps whose ISBUY is
	 * true; in combo mode it holds the single combo map.
	 */
	private ArrayList<Map<String, Object>> checkItems = new ArrayList<Map<String,Object>>();
	private boolean isCombo = false;
	/**
	 * Order total before the coupon. In item mode it is rounded to two decimals after each item is
	 * added.
	 */
	private double money = 0;
	/**
	 * Coupon amount taken from the chosen coupon's FAVORABLEFEE; it stays 0 until a coupon is
	 * picked, and the payable amount is money - coupon.
	 */
	private double coupon = 0;
	
	private Map<String, Object> defaultCar = new HashMap<String, Object>();
	private Map<String, Object> couponUse = new HashMap<String, Object>();
	/**
	 * Request codes that onActivityResult uses to tell the car picker's result from the coupon
	 * picker's.
	 */
	private int CAR_CHOOSE = 0;
	private int COUPON_CHOOSE = 1;
	
	/**
	 * -1 means no choice yet, and sureOrder blocks on it unless isHaveCard is set. 0 ends with the
	 * pay-at-store dialog; 1 goes on to OrderPayActivity.
	 */
	private int payType = -1;
	private String comboName = "";
	/**
	 * Set only by carHandler. When true, sureOrder skips the pay type check and getParams_2 sends
	 * money as "0".
	 */
	private boolean isHaveCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_create_activity);
		bindWidgetId();
		bindWidgetListener();
		// Must follow bindWidgetId, because receiveData writes prices and car details into the
		// bound views.
		receiveData();
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
	private void bindWidgetId() {
		titleView = (TextView) findViewById(R.id.headTitle);
		backView = (ImageView) findViewById(R.id.headLeftImage);
		
		carLayout = (LinearLayout) findViewById(R.id.carLayout);
		carNumView = (TextView) findViewById(R.id.carNumber);
		carPlateColorView = (TextView) findViewById(R.id.carPlateColor);
		carLogoView = (MyImageView) findViewById(R.id.carBrandLogo);
		carNameView = (TextView) findViewById(R.id.carBrandName);
		carCXView = (TextView) findViewById(R.id.carVersion);
		carPLView = (TextView) findViewById(R.id.carOut);
		carSCNFView = (TextView) findViewById(R.id.carCreateDate);
		
		comboLayout = (LinearLayout) findViewById(R.id.comboLayout);
		comboIconView = (MyImageView) findViewById(R.id.comboIcon);
		comboNameView = (TextView) findViewById(R.id.comboName);
		comboOldPriceView = (TextView) findViewById(R.id.comboOldPrice);
		comboNowPriceView = (TextView) findViewById(R.id.comboNowPrice);
		
		itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
		itemListView = (MListView) findViewById(R.id.itemListView);
		allPriceView = (TextView) findViewById(R.id.allPrice);
		
		daodianzhifuLayout = (LinearLayout) findViewById(R.id.daodianzhifu);
		daodianzhifuIcon = (ImageView) findViewById(R.id.daodianzhifu_Icon);
		daodianzhifuBox = (ImageView) findViewById(R.id.daodianzhifu_Box);
		zaixianzhifuLayout = (LinearLayout) findViewById(R.id.zaixianzhifu);
		zaixianzhifuIcon = (ImageView) findViewById(R.id.zaixianzhifu_Icon);
		zaixianzhifuBox = (ImageView) findViewById(R.id.zaixianzhifu_Box);
		
		orderPriceView = (TextView) findViewById(R.id.orderPrice);
		couponPriceView =(TextView) findViewById(R.id.couponPrice);
		payPriceView = (TextView) findViewById(R.id.payPrice);
		
		couponLayout = (LinearLayout) findViewById(R.id.couponLayout);
		couponMoneyView = (TextView) findViewById(R.id.couponMoney);
		
		sureButton = (Button) findViewById(R.id.sureButton);
	}

	private void bindWidgetListener() {
		titleView.setText("确认订单");
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		carLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(FastDoubleClickUtil.isFastDoubleClick()) {
					return;
				} else {
					// The double-click guard stops two car pickers from opening. The result comes
					// back under CAR_CHOOSE.
					startActivityForResult(new Intent(OrderCreateActivity.this, ChooseMyCarActivity.class), CAR_CHOOSE);
				}
			}
		});
		
		daodianzhifuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// payType is set before choosePayType because that method reads it to pick the
				// icons.
				payType = 0;
				choosePayType();
			}
		});
		zaixianzhifuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payType = 1;
				choosePayType();
			}
		});

		couponLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderCreateActivity.this, MyCouponQueryActivity.class);
				Bundle bundle = new Bundle();
				// CHOOSE=1 opens the coupon list for picking; the picked coupon returns under the
				// "COUPON" key.
				bundle.putInt("CHOOSE", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, COUPON_CHOOSE);
			}
		});
		
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FastDoubleClickUtil.isFastDoubleClick()) {
					return;
				} else {
					sureOrder();
				}
			}
		});
	}
	
	// 选择支付方式图标
	private void choosePayType() {
		// Any payType other than 0 highlights online payment; only 0 and 1 are ever assigned here.
		if(payType == 0) {
			daodianzhifuBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			daodianzhifuIcon.setImageResource(R.drawable.daodianzhifu_green_icon);
			zaixianzhifuBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			zaixianzhifuIcon.setImageResource(R.drawable.zaixianzhifu_icon);
		} else {
			daodianzhifuBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			daodianzhifuIcon.setImageResource(R.drawable.daodianzhifu_icon);
			zaixianzhifuBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			zaixianzhifuIcon.setImageResource(R.drawable.zaixianzhifu_green_icon);
		}
	}
	
	// 设置价格
	private void setPayMoney() {
		couponMoneyView.setText(ToolUtil.changeString(coupon));
		couponPriceView.setText(ToolUtil.changeString(coupon));
		// Payable amount, e.g. money 120.00 with coupon 20 shows 100.0.
		payPriceView.setText(ToolUtil.changeString(money - coupon));
	}
	
	// 接受传递数据
	private void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			isCombo = bundle.getBoolean("ISCOMBO");
			if(!isCombo) {
				for(Map<String, Object> map : SureCarInfo.getInstance().getSureCarInfo()) {
					if(ToolUtil.changeBoolean(map.get("ISBUY"))){
						// Copies the full fee into DISCOUNT so each item map carries the same
						// price key as a combo map.
						map.put("DISCOUNT", map.get("CHECKFEE"));
						checkItems.add(map);
						money += ToolUtil.changeDouble(map.get("CHECKFEE"));
						DecimalFormat df = new DecimalFormat("#0.00");
						// Rounds the running total through a two-decimal string so double error
						// does not build up, e.g. 0.1 + 0.2 = 0.30000000000000004 becomes 0.3.
						money = ToolUtil.changeDouble(df.format(money));
					}
				}
				
				allPriceView.setText(ToolUtil.changeString(money));
				// Binds each item's picture, name and fee to the row views of the item list.
				MySimpleAdapter itemAdapter = new MySimpleAdapter(this, checkItems, R.layout.order_create_item_item, new String[] {
				"CHECKITEMPICTURE", "CHECKITEM", "CHECKFEE" }, new int[] { 
				R.id.imageIcon, R.id.itemName, R.id.itemPrice });
				itemListView.setAdapter(itemAdapter);
				
				comboLayout.setVisibility(View.GONE);
				itemLayout.setVisibility(View.VISIBLE);
			} else {
				// The combo map travels in the intent as a Serializable; its DISCOUNT is the price
				// charged and its CHECKFEE is shown as the old price.
				Map<String, Object> map = (Map<String, Object>) bundle.getSerializable("COMBO");
				comboIconView.setImageUri(map.get("CHECKITEMPICTURE"));
				comboNameView.setText(ToolUtil.changeString(map.get("CHECKITEMS")));
				comboOldPriceView.setText(ToolUtil.changeString(map.get("CHECKFEE")));
				comboNowPriceView.setText(ToolUtil.changeString(map.get("DISCOUNT")));
				
				comboName = ToolUtil.changeString(map.get("COMBONAME"));
				
				// Gives the combo map the CHECKITEM key that the individual item maps already
				// carry.
				map.put("CHECKITEM", map.get("CHECKITEMS"));
				checkItems.add(map);
				
				// In combo mode the total is the combo's discounted price, converted through a
				// string to a double.
				money = ToolUtil.changeDouble(ToolUtil.changeString(map.get("DISCOUNT")));
				setPayMoney();
				
				comboLayout.setVisibility(View.VISIBLE);
				itemLayout.setVisibility(View.GONE);
			}
			// Shown before the car is known; carHandler may later replace it with 年卡支付.
			orderPriceView.setText("￥" + ToolUtil.changeString(money));
		}
		
		// A null or empty default car only raises a toast here; sureOrder refuses to submit until
		// a car is picked.
		defaultCar = MemberCarInfo.getInstance().getDefaultCarData();
		if(defaultCar != null && !defaultCar.isEmpty()) {
			resetCar();
		} else {
			ToolUtil.ToastMessage("请为您的爱车完善牌照信息", ToolUtil.WRONG);
		}

		// With coupon still 0 at this point, the payable amount equals money.
		setPayMoney();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A picker that returns no intent or no extras changes nothing. resultCode is not checked,
		// so any returned extras are applied.
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				if(requestCode == CAR_CHOOSE) {
					// Replaces the current car; resetCar then redraws it and may run the year-card
					// query again.
					defaultCar = (Map<String, Object>) bundle.getSerializable("CAR");
					resetCar();
				} else if(requestCode == COUPON_CHOOSE) {
					couponUse = (Map<String, Object>) bundle.getSerializable("COUPON");
					// couponUse is also sent whole as the coupons parameter when the order is
					// created.
					coupon = ToolUtil.changeDouble(couponUse.get("FAVORABLEFEE"));
					setPayMoney();
				}
			}
		}
	}
	
	// 刷新车辆信息
	private void resetCar() {
		carLogoView.setImageUri(defaultCar.get("PATH"));
		carNameView.setText(ToolUtil.changeString(defaultCar.get("CS")));
		carCXView.setText("─" + ToolUtil.changeString(defaultCar.get("CX")));
		carPLView.setText(ToolUtil.changeString(defaultCar.get("PL")));
		carSCNFView.setText(ToolUtil.changeString(defaultCar.get("SCNF")));
		carNumView.setText(ToolUtil.changeString(defaultCar.get("CPH")));
		// PZYS is read as an integer and used as an index into CAR_COLOR to get the plate colour
		// text.
		carPlateColorView.setText("(" + MyConstants.CAR_COLOR[ToolUtil.changeInteger(defaultCar.get("PZYS"))] + ")");
		// Only combo orders whose name contains 二 or 2 check whether the car holds a year card.
		if(isCombo && (comboName.contains("二") || comboName.contains("2"))) {
			showDefaultCarWarn();
		}
	}	
	
	// 显示默认车辆是否绑定有年卡信息
	private void showDefaultCarWarn() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CPH", ToolUtil.changeString(defaultCar.get("CPH")));
		params.put("PZYS", ToolUtil.changeString(defaultCar.get("PZYS")));
		// The reply arrives through the callback and is passed on as a Message to carHandler. That
		// Handler was created with the activity, so the view updates run on the UI thread.
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "carIsYearCard", params,
			new WebServiceCallBack() {
				@Override
				public void callBack(String result) {
					Message msg = Message.obtain(carHandler);
					msg.obj = result;
					carHandler.sendMessage(msg);
				}
			});
	}
	private Handler carHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// The response content is read as a boolean. True hides the gongji view and replaces
			// the order price with 年卡支付.
			isHaveCard = ToolUtil.changeBoolean(StringUtil.getContent(resultStr));
			
			if (isHaveCard) {
				findViewById(R.id.gongji).setVisibility(View.GONE);
				orderPriceView.setText("年卡支付");
			} else {
				findViewById(R.id.gongji).setVisibility(View.VISIBLE);
				orderPriceView.setText("￥" + ToolUtil.changeString(money));
			}
		}
	};
	
	// 创建订单参数
	private Map<String, String> getParams_2() {
		Map<String, String> map = new HashMap<String, String>();
		// The car, the item list and the coupon are each sent as JSON. The money sent is money -
		// coupon, or "0" when the car has a year card.
		map.put("carInfo", ToolUtil.mapToJson(defaultCar));
		map.put("checkOrderItem", ToolUtil.listMapToJson(checkItems, "CHECKITEMS"));
		map.put("coupons", ToolUtil.mapToJson(couponUse));
		map.put("money", ToolUtil.changeString(money - coupon));
		
		if (isHaveCard) {
			map.put("money", "0");
		}
		
		// Sent as "1" for a combo order and "0" for an item order.
		map.put("ISCOMBO", ToolUtil.changeString(isCombo ? 1 : 0));
		return map;
	}
	
	// 确认下单
	private void sureOrder() {
		// A pay type is required unless the car was found to hold a year card.
		if (payType < 0 && !isHaveCard) {
			ToolUtil.ToastMessage("请选择支付方式", ToolUtil.WRONG);
			return;
		}
		
		if(defaultCar == null || defaultCar.isEmpty()) {
			ToolUtil.ToastMessage("请为您的爱车完善牌照信息", ToolUtil.WRONG);
			return;
		}
		
		// Parameters are built when the button is pressed, so they reflect the latest car, coupon
		// and year-card state.
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "createCheckOrder", getParams_2(),
				new WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						Message msg = Message.obtain(successHandler);
						msg.obj = result;
						successHandler.sendMessage(msg);
					}
				});
	}
	
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultStr = ToolUtil.changeString(msg.obj);
			// Only result code "1" is acted on; any other code leaves the screen as it is.
			String code = StringUtil.getResult(resultStr);

			if (code.equals("1")) {
				if (!isCombo) {
					// Removes the bought items from the shared SureCarInfo list, but only in item
					// mode, since a combo order did not come from that list.
					SureCarInfo.getInstance().removeBuyed();
				}
				
				String orderCode = StringUtil.getContent(resultStr);
				// Content "ss" ends the flow with the dialog saying no payment is needed for this
				// car. Otherwise the content is taken as the order code.
				if (orderCode.equals("ss")) {
					showAlertDialog("您的此辆车辆已经绑定了年卡，无需再次付款，可直接进行检测！");
				} else if (payType == 0) {
					showAlertDialog("您需要到店进行付款，谢谢您的使用！");
				} else {
					Intent intent = new Intent(OrderCreateActivity.this, OrderPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ORDER_CODE", orderCode);
					// Rebuilds the request parameters so the pay screen gets the same order data
					// that was sent; the cast relies on getParams_2 returning a HashMap.
					bundle.putSerializable("ORDER", (Serializable) getParams_2());
					bundle.putDouble("MONEY", money);
					bundle.putDouble("COUPON", coupon);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing means going back from the pay screen does not return to this
					// confirmation screen.
					finish();
				}
			}
		}
	};
	
	// 显示订单提交结果
	private void showAlertDialog(String str) {
		final MyAlertDialog alertDialog = new MyAlertDialog(this);
		alertDialog.show();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle("下单成功");
		alertDialog.setMessage(str);
		// The dialog cannot be cancelled, so this button is the only way out, and it closes the
		// activity as well.
		alertDialog.setPositiveButton(R.string.sure_str, new OnClickListener(){
			@Override
			public void onClick(View arg0) { 
				alertDialog.dismiss();
				finish();
			}
		});
	}
}
