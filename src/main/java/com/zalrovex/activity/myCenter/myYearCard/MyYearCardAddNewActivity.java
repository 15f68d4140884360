/*
 * Lets the user buy one to three year cards of a combo and pay through one of two payment helpers.
 * The combo map first comes from the intent's COMBO extra, which also fixes COMBOTYPE. It is then
 * replaced by the getYearCardInfo response, whose DISCOUNT becomes the unit price. Every change of
 * price or count goes through setMoneyData, which recomputes allMoney, the gift count and the
 * stepper look. On confirm, newPayTrace is posted and its content is handed to toPay as the notify
 * URL; the screen finishes when a payment result carries a nonzero success flag.
 */
package com.zalrovex.activity.myCenter.myYearCard;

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
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class MyYearCardAddNewActivity extends MyActivity {
	private LinearLayout subLayout, addLayout, zhifubaoLayout, weixinLayout;
	private TextView countView, cardDateView, cardAllMoneyView, giftNumView;
	private MyImageView cardIconView;
	private ImageView weixinBox, zhifubaoBox;
	private Button sureButton;
	private TextView cardNameView, cardLimitNumView, cardDetailNameView,
			cardPriceView;

	private String startDate, endDate;
	/**
	 * The minus and plus handlers keep count between 1 and 3, and setMoneyData derives giftCount
	 * from it.
	 */
	private int payWay = -1, count = 1, giftCount = 1;
	/**
	 * Both stay 0 until the card info arrives, so the total reads 0.00 until then.
	 */
	private double allMoney = 0, price = 0;
	/**
	 * Starts empty, then holds the intent's COMBO map and later the server's card info; only
	 * COMBOTYPE is kept from the intent version.
	 */
	private Map<String, Object> cardInfo = new HashMap<String, Object>();
	private String COMBOTYPE = "";
	/**
	 * One code per activity instance, sent as both the order and the item in the trace and in the
	 * payment bundle.
	 */
	private String PAY_ORDER_CODE = ToolUtil.getUUID();

	@Override
	protected int getContentView() {
		return R.layout.my_year_card_add_new_activity;
	}

	@Override
	protected void bindWidgetId() {
		cardIconView = (MyImageView) findViewById(R.id.cardIcon);
		cardNameView = (TextView) findViewById(R.id.cardName);
		cardDetailNameView = (TextView) findViewById(R.id.cardDetailName);
		cardPriceView = (TextView) findViewById(R.id.cardPrice);
		subLayout = (LinearLayout) findViewById(R.id.subLayout);
		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		countView = (TextView) findViewById(R.id.countView);
		giftNumView = (TextView) findViewById(R.id.giftNumView);
		cardLimitNumView = (TextView) findViewById(R.id.allUseNum);
		cardDateView = (TextView) findViewById(R.id.yearDate);
		weixinLayout = (LinearLayout) findViewById(R.id.weixinLayout);
		weixinBox = (ImageView) findViewById(R.id.weixinBox);
		zhifubaoBox = (ImageView) findViewById(R.id.zhifubaoBox);
		zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubaoLayout);
		cardAllMoneyView = (TextView) findViewById(R.id.cardAllMoney);
		sureButton = (Button) findViewById(R.id.sureButton);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getResources().getString(R.string.myYearCardAddNewActivity_title));
		// The query starts before the listeners are set; successHandler applies its result by
		// calling setCardInfo.
		queryMoney();
		subLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					// The minus button does nothing at 1, so count never drops below one.
					if (count > 1) {
						count--;
						setMoneyData();
					}
				}
			}
		});
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					// 3 is the top count and matches the last gift case in setMoneyData.
					if (count < 3) {
						count++;
						setMoneyData();
					}
				}
			}
		});
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				choosePayWay(0);
			}
		});
		zhifubaoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				choosePayWay(1);
			}
		});
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		startDate = format.format(new Date());
		calendar.add(Calendar.YEAR, 1);
		endDate = format.format(calendar.getTime());
		// Shows the dates with dots, as yyyy.MM.dd, while startDate and endDate keep their dashes.
		cardDateView.setText(startDate.replace("-", ".") + " - "
				+ endDate.replace("-", "."));
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!FastDoubleClickUtil.isFastDoubleClick())
					createTrace();
			}
		});
		// The first call draws count 1 with the current price, which is 0 until setCardInfo runs.
		setMoneyData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// COMBO must hold a serializable map. COMBOTYPE is read from it here and is not
			// refreshed by the later card info query.
			cardInfo = (Map<String, Object>) bundle.getSerializable("COMBO");
			COMBOTYPE = ToolUtil.changeString(cardInfo.get("COMBOTYPE"));
		}
	}

	private void setCardInfo() {
		cardIconView.setImageUri(cardInfo.get("CHECKITEMPICTURE"));
		cardNameView
				.setText(ToolUtil.changeString(cardInfo.get("COMBONAME")));
		cardDetailNameView.setText(ToolUtil.changeString(cardInfo
				.get("CHECKITEMS")));
		cardPriceView.setText(ToolUtil.changeString(cardInfo.get("DISCOUNT")));
		// DISCOUNT is both shown as text and parsed as the unit price, so the price label and the
		// total come from the same field.
		price = ToolUtil.changeDouble(cardInfo.get("DISCOUNT"));
		cardLimitNumView.setText(ToolUtil.changeString(cardInfo.get("ALLCOUNT")));
		// Recomputes the total with the new price and the current count.
		setMoneyData();
	}

	private void choosePayWay(int flag) {
		payWay = flag;
		MyLog.myShow("xuanze   " + payWay);
		// 0 marks the weixin box as chosen; any other value marks the zhifubao box.
		if (payWay == 0) {
			weixinBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			zhifubaoBox.setImageResource(R.drawable.checkbox_gray_no_choose_circle_icon);
		} else {
			weixinBox.setImageResource(R.drawable.checkbox_gray_no_choose_circle_icon);
			zhifubaoBox.setImageResource(R.drawable.checkbox_green_choose_icon);
		}
	}
	  
	private void setMoneyData() {
		// allMoney is rounded to cents, so 99.9 x 3 is 299.7; it is formatted with two decimals for
		// display, and its double string is what gets sent to the server.
		allMoney = Math.round(price * count * 100) / 100.0;
		countView.setText(ToolUtil.changeString(Integer.valueOf(count)));
		// number of gift tickets depends on how many cards are bought
		switch (count) {
		case 1:
			giftCount = 1;
			break;
		case 2:
			giftCount = 3;
			break;
		case 3:
			giftCount = 5;
			break;
		}
		giftNumView.setText("赠送" + ToolUtil.changeString(Integer.valueOf(giftCount)) + "张");
		// "###0.00" keeps at least one integer digit and exactly two decimals, so 0 prints as 0.00
		// and 299.7 as 299.70.
		DecimalFormat f = new DecimalFormat("###0.00");
		cardAllMoneyView.setText(f.format(allMoney));
		// The minus and plus frames turn gray-filled at the ends of the 1 to 3 range to show that
		// they are inactive.
		if (count == 1)
			findViewById(R.id.subView).setBackgroundResource(
					R.drawable.shape_rect_gray_edge_gray_solid);
		else
			findViewById(R.id.subView).setBackgroundResource(
					R.drawable.shape_rect_gray_edge_white_solid);
		if (count == 3)
			findViewById(R.id.addView).setBackgroundResource(
					R.drawable.shape_rect_gray_edge_gray_solid);
		else
			findViewById(R.id.addView).setBackgroundResource(
					R.drawable.shape_rect_gray_edge_white_solid);
	}

	private void createTrace() {
		// Only the payment choice is checked here; the total is sent as it stands.
		if (payWay < 0) {
			ToolUtil.ToastMessage("请选择付款方式", ToolUtil.WRONG);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("otherPayOrder", PAY_ORDER_CODE);
			params.put("payType", "1");
			params.put("payItem", PAY_ORDER_CODE);
			// allMoney is sent as its double string, and COMBOTYPE as it was received from the
			// intent.
			params.put("payMoney", ToolUtil.changeString(allMoney));
			params.put("code", LocationInfo.getInstance().getLocationInfo()
					.getChooseCity());
			params.put("isTen", ToolUtil.changeString(payWay));
			params.put("COMBOTYPE", COMBOTYPE);
			WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
					"newPayTrace", params, new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void callBack(String result) {
							// A result other than "1" is ignored and no message is shown.
							if (StringUtil.getResult(result).equals("1")) {
								Message msg = Message.obtain(createSuccessHandler);
								msg.obj = result;
								createSuccessHandler.sendMessage(msg);
							} 
						}
					});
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

	private void toPay(String url) {
		Bundle bundle = new Bundle();
		bundle.putInt("IS_YEAR_CARD", 0);
		bundle.putInt("ISTEN", payWay);
		bundle.putString("PAY_ORDER_CODE", PAY_ORDER_CODE);
		bundle.putString("OTHER_PAY_ORDER", PAY_ORDER_CODE);
		bundle.putString("MONEY", ToolUtil.changeString(allMoney));
		// COUNT tells the payment helper how many cards were bought; no start or end date is
		// passed.
		bundle.putInt("COUNT", count);
		bundle.putString("NOTIFY_URL", url);
		bundle.putString("COMBOTYPE", COMBOTYPE);
		// The same split as in choosePayWay: 1 goes to ZFBPayUtil with a listener that closes on
		// success, and 0 goes to WXPayUtil.
		if (payWay == 1) {
			new ZFBPayUtil(this, bundle, new ZFBPayUtil.ResultListener() {
				@Override
				public void onResult(Bundle extra) {
					if (extra.getInt("success") != 0)
						finish();
				}
			});
		} else
			new WXPayUtil(this, bundle);
	}

	private void queryMoney() {
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
				"getYearCardInfo", new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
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
				// The response replaces the whole cardInfo map, so every key read later comes from
				// it rather than from the intent.
				cardInfo = ToolUtil.analyseJsonToMap(resultStr);
				setCardInfo();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Bundle.getInt gives 0 for a missing success key, so only an explicit nonzero
				// value closes the screen.
				if (bundle.getInt("success") != 0)
					finish();
			}
		}
	}
}
