/*
 * Builds and submits a vehicle check order. receiveData fills checkItems and money, either from
 * the bought items in SureCarInfo or from a single COMBO extra. The user then picks pay-in-store,
 * pay-online or a year card, and may pick a coupon; chooser results come back through
 * onActivityResult. The fields payType, isHaveCard, money, coupon and yearCarInfo are shared by
 * every step, and the price area is redrawn from them after each change. sureOrder posts the order
 * through WebServiceUtil, and successHandler then either shows a closing dialog or opens
 * OrderPayActivity.
 */
package com.zalrovex.activity.myOrder.order;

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
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.myCenter.myCar.ChooseMyCarActivity;
import com.zalrovex.activity.myCenter.myCoupon.MyCouponQueryActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardChooseActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.imageView.MyImageView;
import com.zalrovex.widget.listView.MListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OrderCreateActivity class
 * 下单
 */
public class OrderCreateActivity extends MyActivity
{		
 	private LinearLayout carLayout;//汽车
 	private TextView carNumView;
 	private TextView carPlateColorView;
 	private MyImageView carLogoView;
 	private TextView carNameView;
 	private TextView carCXView;
 	private TextView carPLView;
 	private TextView carSCNFView;
 	
 	private LinearLayout comboLayout;//套餐
 	private MyImageView comboIconView;
 	private TextView comboNameView;
 	private TextView comboOldPriceView;
 	private TextView comboNowPriceView;
 	
 	private LinearLayout itemLayout;//项目
 	private MListView itemListView;
 	/**
 	 * Rows sent to the server as checkOrderItem: each bought item, or the one combo map, added in
 	 * receiveData.
 	 */
 	private ArrayList<Map<String, Object>> checkItems = new ArrayList<Map<String,Object>>();
 	private TextView allPriceView;//订单总价
 	/**
 	 * Taken from the ISCOMBO extra. It picks the combo or item branch in receiveData, and after
 	 * success it decides whether bought items are removed from SureCarInfo.
 	 */
 	private boolean isCombo = false;
 	
 	/**
 	 * Order total before the coupon. For items it is the running sum of CHECKFEE rounded to two
 	 * decimals; for a combo it is the combo's DISCOUNT price.
 	 */
 	private double money = 0;
 	/**
 	 * FAVORABLEFEE of the picked coupon, 0 until one is chosen; the paid amount shown and sent is
 	 * money - coupon.
 	 */
 	private double coupon = 0;
 	
 	private LinearLayout daodianzhifuLayout;//到店支付
 	private ImageView daodianzhifuIcon;
 	private ImageView daodianzhifuBox;
 	
 	private LinearLayout zaixianzhifuLayout;//在线支付
 	private ImageView zaixianzhifuIcon;
 	private ImageView zaixianzhifuBox;
 	
 	private ImageView niankazhifuIcon;//年卡支付
 	private ImageView niankazhifuBox;
 	
 	private TextView orderPriceView;//订单总价
 	private TextView couponPriceView;//抵用券
 	private TextView payPriceView;//实付
 	
 	private LinearLayout couponLayout;//可用抵用券
 	private TextView couponMoneyView;
 	
 	private LinearLayout yearChooseLayout;//选择年卡
 	
 	/**
 	 * Request codes for startActivityForResult; onActivityResult branches only on YEAR_CHOOSE and
 	 * COUPON_CHOOSE.
 	 */
 	private int CAR_CHOOSE = 0;
 	private int COUPON_CHOOSE = 1;
 	private int YEAR_CHOOSE = 2;
 	
 	/**
 	 * -1 means not chosen, 0 means in store and 1 means online. choosePayType treats any other
 	 * value, including -1, as the year-card option.
 	 */
 	private int payType = -1;//支付方式
 	
 	private TextView carNumberInfoView;//车牌号信息
 	
 	/**
 	 * Year card returned by MyYearCardChooseActivity; an empty map means none. It is sent as JSON,
 	 * or as "-1" when empty, and setUseYearCardPay clears it whenever year-card mode is off.
 	 */
 	private Map<String, Object> yearCarInfo = new HashMap<String, Object>();
 	
 	private String comboName = "";//套餐名称，主要判断是否为二级年卡套餐
 	
 	/**
 	 * Set only when a non-empty year card comes back; cleared by the in-store and online choices.
 	 * While true, sureOrder skips the pay-type check and the request money is forced to "0".
 	 */
 	private boolean isHaveCard = false;//是否使用年卡支付
 	
 	private Button sureButton;
 	
	@Override
	protected int getContentView()
	{
		return R.layout.order_create_activity;
	}

	@Override
	protected void bindWidgetId()
	{
		carLayout = (LinearLayout)findViewById(R.id.carLayout);
		carNumView = (TextView)findViewById(R.id.carNumber);
		carPlateColorView = (TextView)findViewById(R.id.carPlateColor);
		carLogoView = (MyImageView)findViewById(R.id.carBrandLogo);
		carNameView = (TextView)findViewById(R.id.carBrandName);
		carCXView = (TextView)findViewById(R.id.carVersion);
		carPLView = (TextView)findViewById(R.id.carOut);
		carSCNFView = (TextView)findViewById(R.id.carCreateDate);
		
		comboLayout = (LinearLayout)findViewById(R.id.comboLayout);
		comboIconView = (MyImageView)findViewById(R.id.comboIcon);
		comboNameView = (TextView)findViewById(R.id.comboName);
		comboOldPriceView = (TextView)findViewById(R.id.comboOldPrice);
		comboNowPriceView = (TextView)findViewById(R.id.comboNowPrice);
		
		itemLayout = (LinearLayout)findViewById(R.id.itemLayout);
		itemListView = (MListView)findViewById(R.id.itemListView);
		allPriceView = (TextView)findViewById(R.id.allPrice);
		
		daodianzhifuLayout = (LinearLayout)findViewById(R.id.daodianzhifu);
		daodianzhifuIcon = (ImageView)findViewById(R.id.daodianzhifu_Icon);
		daodianzhifuBox = (ImageView)findViewById(R.id.daodianzhifu_Box);
		
		zaixianzhifuLayout = (LinearLayout)findViewById(R.id.zaixianzhifu);
		zaixianzhifuIcon = (ImageView)findViewById(R.id.zaixianzhifu_Icon);
		zaixianzhifuBox = (ImageView)findViewById(R.id.zaixianzhifu_Box);
		
		niankazhifuIcon = (ImageView)findViewById(R.id.niankazhifu_Icon);
		niankazhifuBox = (ImageView)findViewById(R.id.niankazhifu_Box);
		
		orderPriceView = (TextView)findViewById(R.id.orderPrice);
		couponPriceView = (TextView)findViewById(R.id.couponPrice);
		payPriceView = (TextView)findViewById(R.id.payPrice);
		
		couponLayout = (LinearLayout)findViewById(R.id.couponLayout);
		couponMoneyView = (TextView)findViewById(R.id.couponMoney);
		
		yearChooseLayout = (LinearLayout)findViewById(R.id.niankanzhifu);
		
		carNumberInfoView = (TextView)findViewById(R.id.carNumber);
		
		sureButton = (Button)findViewById(R.id.sureButton);
	}//bindWidgetId

	@Override
	protected void bindWidgetListener()
	{
		setHeadTitle("确认订单");
		
		// The double-click guard keeps a quick second tap from opening the chooser twice.
		carLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!FastDoubleClickUtil.isFastDoubleClick()){
					Intent intent = new Intent(OrderCreateActivity.this,
							ChooseMyCarActivity.class);
					startActivityForResult(intent, CAR_CHOOSE);
				}
			}
		});
		
		// Tapping a pay method only sets payType; choosePayType redraws the options and drops any
		// year card.
		daodianzhifuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		
		// This layout is visible only for combos whose name marks a year-card combo (see
		// receiveData).
		yearChooseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!FastDoubleClickUtil.isFastDoubleClick())
					startActivityForResult(new Intent(OrderCreateActivity.this, 
							MyYearCardChooseActivity.class), YEAR_CHOOSE);
			}
		});
		
		couponLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes CHOOSE=1 to the coupon list; the chosen coupon is read back under the
				// COUPON key.
				Intent intent = new Intent(OrderCreateActivity.this, MyCouponQueryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("CHOOSE", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, COUPON_CHOOSE);
			}
		});
		
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The guard stops a fast second tap from sending the same order twice.
				if (!FastDoubleClickUtil.isFastDoubleClick()){
					sureOrder();
				}
			}
		});
	}//bindWidgetListener

	/**
	 * Redraws the three pay options for the current payType, then refreshes the amounts and the
	 * year-card display, so it must run after payType or isHaveCard changes.
	 */
	private void choosePayType()
	{
		if (payType == 0)
		{
			daodianzhifuBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			daodianzhifuIcon.setImageResource(R.drawable.daodianzhifu_green_icon);
			zaixianzhifuBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			zaixianzhifuIcon.setImageResource(R.drawable.zaixianzhifu_icon);
			
			// With isHaveCard false, setUseYearCardPay below restores the currency price and
			// clears yearCarInfo.
			isHaveCard = false;
		}
		else if (payType == 1)
		{
			daodianzhifuBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			daodianzhifuIcon.setImageResource(R.drawable.daodianzhifu_icon);
			zaixianzhifuBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			zaixianzhifuIcon.setImageResource(R.drawable.zaixianzhifu_green_icon);
			
			niankazhifuBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			niankazhifuIcon.setImageResource(R.drawable.nianka_gray_icon);
			
			isHaveCard = false;
		}
		else
		{
			// Reached with payType -1 from onActivityResult, where isHaveCard has already been set
			// true, so it is left unchanged here.
			niankazhifuBox.setImageResource(R.drawable.checkbox_green_choose_icon);
			niankazhifuIcon.setImageResource(R.drawable.nianka_green_icon);
			
			zaixianzhifuBox.setImageResource(R.drawable.checkbox_no_choose_circle_icon);
			zaixianzhifuIcon.setImageResource(R.drawable.zaixianzhifu_icon);
		}
		
		setPayMoney();
		setUseYearCardPay();
	}//choosePayType
	
	/**
	 * Shows the coupon in both coupon views and money - coupon as the paid amount; for example,
	 * money 120.0 with coupon 20.0 shows a payment of 100.0.
	 */
	private void setPayMoney()
	{
		couponMoneyView.setText(ToolUtil.changeString(coupon));
		couponPriceView.setText(ToolUtil.changeString(coupon));
		payPriceView.setText(ToolUtil.changeString(money - coupon));
	}//setPayMoney
	
	@Override
	protected void receiveData()
	{
		// With no extras, checkItems stays empty and money stays 0; only the setPayMoney call at
		// the end runs.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			isCombo = bundle.getBoolean("ISCOMBO");
			
			if (!isCombo)//项目
			{
				List<Map<String, Object>> itemList = SureCarInfo.getInstance().getSureCarInfo();
				for (Map<String, Object> item : itemList)
				{
					//只加入选中购买的项目
					if (!ToolUtil.changeBoolean(item.get("ISBUY")))
						continue;
					
					// Item rows carry their full fee under DISCOUNT, the same key a combo uses for
					// its charged price.
					item.put("DISCOUNT", item.get("CHECKFEE"));
					checkItems.add(item);
					money += ToolUtil.changeDouble(item.get("CHECKFEE"));
					// Rounding after each addition stops floating-point error from building up:
					// 0.1 + 0.2 formats to "0.30" and parses back to 0.3.
					DecimalFormat df = new DecimalFormat("#0.00");
					money = ToolUtil.changeDouble(df.format(money));
				}
				
				allPriceView.setText(ToolUtil.changeString(money));
				
				// Each row binds the picture, name and fee of one bought item.
				MySimpleAdapter itemAdapter = new MySimpleAdapter(OrderCreateActivity.this, checkItems, R.layout.order_create_item_item,
						new String[]{"CHECKITEMPICTURE", "CHECKITEM", "CHECKFEE"}, 
						new int[]{R.id.imageIcon, R.id.itemName, R.id.itemPrice});
				itemListView.setAdapter(itemAdapter);
				
				comboLayout.setVisibility(View.GONE);
				itemLayout.setVisibility(View.VISIBLE);
			}//if
			else//套餐
			{
				Map<String, Object> comboInfo = (Map<String, Object>)bundle.getSerializable("COMBO");
				
				comboIconView.setImageUri(comboInfo.get("CHECKITEMPICTURE"));
				comboNameView.setText(ToolUtil.changeString(comboInfo.get("CHECKITEMS")));
				comboOldPriceView.setText(ToolUtil.changeString(comboInfo.get("CHECKFEE")));
				comboNowPriceView.setText(ToolUtil.changeString(comboInfo.get("DISCOUNT")));
				comboName = ToolUtil.changeString(comboInfo.get("COMBONAME"));
				
				// Copies the combo's CHECKITEMS name into CHECKITEM, the name key that item rows
				// use.
				comboInfo.put("CHECKITEM", comboInfo.get("CHECKITEMS"));
				checkItems.add(comboInfo);
				
				// A combo is charged its DISCOUNT price, not the CHECKFEE shown as the old price.
				money = ToolUtil.changeDouble(ToolUtil.changeString(comboInfo.get("DISCOUNT")));
				
				setPayMoney();
				
				comboLayout.setVisibility(View.VISIBLE);
				itemLayout.setVisibility(View.GONE);
				
				// Year-card payment is offered only when the combo name contains "二" or "2";
				// otherwise the chooser stays hidden.
				if (comboName.contains("二") || comboName.contains("2"))
					yearChooseLayout.setVisibility(View.VISIBLE);
				else
					yearChooseLayout.setVisibility(View.GONE);
			}
			
			// Year-card mode later replaces this text (see setUseYearCardPay).
			orderPriceView.setText(getResources().getString(R.string.renminbi) + ToolUtil.changeString(money));
		}//if
		
		// Runs in every case, including missing extras, so the coupon and paid views start from
		// the current values.
		setPayMoney();
	}//receiveData

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not checked, so any result that carries extras is applied.
		super.onActivityResult(requestCode, resultCode, data);
		
		if (null != data)
		{
			Bundle bundle = data.getExtras();
			if (null != bundle)
			{
				if (requestCode == YEAR_CHOOSE)
				{
					yearCarInfo = (Map<String, Object>)bundle.getSerializable("YEARCARD");
					
					// A non-empty card turns on year-card mode, and payType -1 makes choosePayType
					// highlight the year card. An empty map leaves the current mode as it is.
					if (!yearCarInfo.isEmpty())
					{
						isHaveCard = true;
						payType = -1;
						choosePayType();
					}
					
					setUseYearCardPay();
				}
				else if (requestCode == COUPON_CHOOSE)
				{
					// Replaces any earlier coupon rather than adding to it.
					coupon = ToolUtil.changeDouble(((Map<String, Object>)bundle.getSerializable("COUPON")).get("FAVORABLEFEE"));
					setPayMoney();
				}
			}//if
		}//if
	}//onActivityResult
	
	/**
	 * Switches the price area between two modes. In year-card mode it hides the gongji view,
	 * labels the price as a year-card payment and shows the card's plate number and colour;
	 * otherwise it shows the currency total.
	 */
	private void setUseYearCardPay()
	{
		if (isHaveCard)
		{
			findViewById(R.id.gongji).setVisibility(View.GONE);
			orderPriceView.setText("年卡支付");
			
			carNumberInfoView.setVisibility(View.VISIBLE);
			
			String yearCarCode = ToolUtil.changeString(yearCarInfo.get("YEARCARDID"));
			String maskedCardCode = yearCarCode.substring(0, 8).toUpperCase() + "****" +
					yearCarCode.substring(yearCarCode.length() - 4).toUpperCase();
			
			// Cleared first, so a failure in the lookup below leaves the text empty.
			carNumberInfoView.setText("");
			
			try
			{
				// PZYS is used as an index into MyConstants.CAR_COLOR; any exception is swallowed
				// and the text stays empty.
				carNumberInfoView.setText(ToolUtil.changeString(yearCarInfo.get("CPH")) + "（" +
						MyConstants.CAR_COLOR[ToolUtil.changeInteger(yearCarInfo.get("PZYS"))] + "）");
			}catch (Exception e){}
		}
		else
		{
			findViewById(R.id.gongji).setVisibility(View.VISIBLE);
			orderPriceView.setText(getResources().getString(R.string.renminbi) + ToolUtil.changeString(money));
			carNumberInfoView.setVisibility(View.GONE);
			yearCarInfo.clear();
		}
	}//setUseYearCardPay
	
	/**
	 * Builds the createCheckOrderNew request, and is built again as the ORDER extra for
	 * OrderPayActivity. For example, money 120 with coupon 20 gives money 100, while an active
	 * year card sends "0"; ISCOMBO is sent as 1 or 0.
	 */
	private Map<String, String> getParams_2()
	{
		Map<String, String> params = new HashMap<String, String>();
		
		//车辆信息
		String yearCarStr = yearCarInfo.isEmpty() ? "-1" : ToolUtil.mapToJson(yearCarInfo);
		params.put("yearCarInfo", yearCarStr);
		
		String orderStr = ToolUtil.listMapToJson(checkItems, "CHECKITEMS");
		params.put("checkOrderItem", orderStr);
		params.put("money", ToolUtil.changeString(money - coupon));
		
		if (isHaveCard)
			params.put("money", "0");
		
		params.put("ISCOMBO", ToolUtil.changeString(isCombo ? 1 : 0));
		
		return params;
	}//getParams_2
	
	/**
	 * Sets isHaveCard from the boolean in a response's content and switches the price text between
	 * year-card and currency modes.
	 */
	private Handler carHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			String resultStr = ToolUtil.changeString(msg.obj);
			isHaveCard = ToolUtil.changeBoolean(StringUtil.getContent(resultStr));
			
			//年卡支付
			if (isHaveCard)
			{
				findViewById(R.id.gongji).setVisibility(View.GONE);
				orderPriceView.setText("年卡支付");
			}
			else//一般支付
			{
				findViewById(R.id.gongji).setVisibility(View.VISIBLE);
				orderPriceView.setText(getResources().getString(R.string.renminbi) + ToolUtil.changeString(money));
			}
		};
	};//carHandler
	
	/**
	 * Without a pay type or year card the order is refused with a toast. Otherwise the web-service
	 * result is wrapped in a Message for successHandler, whose handleMessage updates the views on
	 * the handler's looper.
	 */
	private void sureOrder()
	{
		if (payType < 0 && !isHaveCard)
			ToolUtil.ToastMessage("请选择支付方式", ToolUtil.WRONG);
		else
			WebServiceUtil.callWebService(OrderCreateActivity.this, Services.MEMBER_SERVICE, "createCheckOrderNew", getParams_2(), 
					new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void callBack(String result) {
							Message msg = Message.obtain(successHandler);
							msg.obj = result;
							successHandler.sendMessage(msg);
						}
			});
	}//sureOrder
	
	private Handler successHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			String resultStr = ToolUtil.changeString(msg.obj);
			
			// Only result "1" is acted on; any other result leaves the screen unchanged.
			if (StringUtil.getResult(resultStr).equals("1"))
			{
				// Item orders remove the bought items from the shared SureCarInfo; combo orders
				// leave it untouched.
				if (!isCombo)
					SureCarInfo.getInstance().removeBuyed();
				
				String content = StringUtil.getContent(resultStr);
				// Content "ss" ends the flow with the year-card success dialog and skips the
				// pay-type branches.
				if (content.equals("ss"))
				{
					showAlertDialog("年卡缴费成功！！！");
					return;
				}
				
				if (payType == 0)
				{
					showAlertDialog("您需要到店进行付款，谢谢您的使用！");
				}
				else
				{
					Intent intent = new Intent(OrderCreateActivity.this, OrderPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ORDER_CODE", content);
					bundle.putSerializable("ORDER", (Serializable)getParams_2());
					bundle.putDouble("MONEY", money);
					bundle.putDouble("COUPON", coupon);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		};
	};//successHandler
	
	/**
	 * The dialog cannot be dismissed by back or by an outside touch; its confirm button closes
	 * both the dialog and the activity.
	 */
	private void showAlertDialog(String message)
	{
		final MyAlertDialog dialog = new MyAlertDialog(OrderCreateActivity.this);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("下单成功");
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.sure_str, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
	}//showAlertDialog
}
