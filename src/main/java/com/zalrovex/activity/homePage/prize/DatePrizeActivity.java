/*
 * Shows prize winners fetched from the shop web service; subclasses supply the header title, two
 * service method names and their parameter maps. queryGreen and queryGood each set the paifangView
 * label, call the service, and pass the raw result in a Message to greenHandler or goodHandler, so
 * views are touched on the thread that created the activity. Each handler parses the PRIZE array,
 * toggles scrollView01 and scrollView02 by whether any rows came back, and binds the rows with
 * per-column formatters.
 */
package com.zalrovex.activity.homePage.prize;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.adapter.MySimpleAdapter.FormatCallBack;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.utils.WebServiceUtil.WebServiceCallBack;
import com.zalrovex.widget.listView.MListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public abstract class DatePrizeActivity extends MyActivity {
	private MListView listView01;
	private ScrollView scrollView01;
	/**
	 * Shown in place of scrollView01 when the query returns no rows, and hidden when it returns
	 * some.
	 */
	private LinearLayout scrollView02;
	private ImageView imageView;
	/**
	 * queryGreen and queryGood set its text; the row layout prize_item also has a checkDetail id,
	 * which the adapters fill with the POLLUTION value.
	 */
	private TextView paifangView;
	private TextView titleView;

	@Override
	protected int getContentView() {
		return R.layout.date_prize_activity;
	}

	@Override
	protected void bindWidgetId() {
		imageView = (ImageView) findViewById(R.id.imageIcon);
		listView01 = (MListView) findViewById(R.id.listView01);
		scrollView01 = (ScrollView) findViewById(R.id.scrollView01);
		scrollView02 = (LinearLayout) findViewById(R.id.scrollView02);
		paifangView = (TextView) findViewById(R.id.checkDetail);
		titleView = (TextView) findViewById(R.id.titleView);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle(getHeadTitle());
	}

	@Override
	protected void receiveData() {
	}

	/**
	 * Appends a fixed suffix to the given title; a null title concatenates as the text null.
	 */
	protected void setTitleStr(String title) {
		titleView.setText(title + "\u4E2D\u5956\u540D\u5355");
	}
	
	/**
	 * Must run after bindWidgetId, since it writes paifangView before the request is made; the
	 * result is handled only in greenHandler.
	 */
	protected void queryGreen() {
		paifangView.setText(getResources().getString(R.string.check_pai_str));
		WebServiceUtil.callWebService(DatePrizeActivity.this,
				Services.SHOP_SERVICE, getGreenPrize(), getGreenParams(),
				false, new WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						// The callback only forwards the raw string, leaving parsing and every
						// view change to greenHandler's thread.
						Message msg = Message.obtain(greenHandler);
						msg.obj = result;
						greenHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Same flow as queryGreen, but with the good method name, parameters and label, and the result
	 * routed to goodHandler.
	 */
	protected void queryGood() {
		paifangView.setText(getResources().getString(R.string.check_del_str));
		WebServiceUtil.callWebService(DatePrizeActivity.this,
				Services.SHOP_SERVICE, getGoodPrize(), getGoodParams(), false,
				new WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						Message msg = Message.obtain(goodHandler);
						msg.obj = result;
						goodHandler.sendMessage(msg);
					}
				});
	}

	protected abstract String getHeadTitle();

	protected abstract String getGreenPrize();

	protected abstract String getGoodPrize();

	protected abstract Map<String, String> getGreenParams();

	protected abstract Map<String, String> getGoodParams();

	/**
	 * Built without a Looper argument while the activity is constructed, so its messages run on
	 * that thread. The row keys CPH, MONEY, PRIZELEVEL and POLLUTION map in order onto carNumber,
	 * money, prize and checkDetail.
	 */
	private Handler greenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Map<String, Object>> data = ToolUtil.analyseJsonArray(
					ToolUtil.changeString(msg.obj), "PRIZE");
			// An empty array shows scrollView02 and leaves any adapter the list already had in
			// place.
			if (data.isEmpty()) {
				scrollView01.setVisibility(View.GONE);
				scrollView02.setVisibility(View.VISIBLE);
			} else {
				scrollView01.setVisibility(View.VISIBLE);
				scrollView02.setVisibility(View.GONE);
				MySimpleAdapter adapter = new MySimpleAdapter(
						DatePrizeActivity.this, data, R.layout.prize_item,
						new String[] { "CPH", "MONEY", "PRIZELEVEL",
								"POLLUTION" }, new int[] { R.id.carNumber,
								R.id.money, R.id.prize, R.id.checkDetail });
				
				// The value's text from changeString follows the renminbi prefix with no rounding;
				// goodHandler passes money through DecimalFormat instead.
				adapter.setFormat(R.id.money, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							result = getResources().getString(R.string.renminbi)
									+ ToolUtil.changeString(param);
						}
						return result;
					}
				});
				adapter.setFormat(R.id.carNumber, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							// Keep only the first and last two characters of the plate
							String temp = ToolUtil.changeString(param);
							// String is immutable, so this result is discarded. Upper-casing
							// happens only on the masked result below.
							temp.toUpperCase();
							StringBuffer sbf = new StringBuffer();
							// Mask example: ab1234 becomes AB***34. With three characters the two
							// ends overlap, so abc gives AB***BC.
							sbf.append(temp.subSequence(0, 2)).append("***")
									.append(temp.substring(temp.length() - 2));
							result = sbf.toString().toUpperCase();
						}
						return result;
					}
				});
				adapter.setFormat(R.id.prize, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							int level = ToolUtil.changeInteger(param);
							// Levels 1 to 3 each get their own fixed label; any other integer,
							// including 0 or a negative, gets the default label.
							switch (level) {
							case 1:
								result = "\u4E00\u7B49\u5956";
								break;
							case 2:
								result = "\u4E8C\u7B49\u5956";
								break;
							case 3:
								result = "\u4E09\u7B49\u5956";
								break;
							default:
								result = "\u7279\u7B49\u5956";
								break;
							}
						}
						return result;
					}
				});
				adapter.setFormat(R.id.checkDetail, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							// Keeps up to four fraction digits and drops trailing zeros, so 2.50
							// shows as 2.5, 3.0 as 3 and 1.234567 as 1.2346.
							DecimalFormat df = new DecimalFormat("0.####");
							double d = ToolUtil.changeDouble(param);
							result = df.format(d);
						}
						return result;
					}
				});
				listView01.setAdapter(adapter);
			}
		}
	};

	/**
	 * Does what greenHandler does, with only the money formatter differing.
	 */
	private Handler goodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Map<String, Object>> data = ToolUtil.analyseJsonArray(
					ToolUtil.changeString(msg.obj), "PRIZE");
			if (data.isEmpty()) {
				scrollView01.setVisibility(View.GONE);
				scrollView02.setVisibility(View.VISIBLE);
			} else {
				scrollView01.setVisibility(View.VISIBLE);
				scrollView02.setVisibility(View.GONE);
				MySimpleAdapter adapter = new MySimpleAdapter(
						DatePrizeActivity.this, data, R.layout.prize_item,
						new String[] { "CPH", "MONEY", "PRIZELEVEL",
								"POLLUTION" }, new int[] { R.id.carNumber,
								R.id.money, R.id.prize, R.id.checkDetail });
				
				adapter.setFormat(R.id.checkDetail, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							DecimalFormat df = new DecimalFormat("0.####");
							double d = ToolUtil.changeDouble(param);
							result = df.format(d);
						}
						return result;
					}
				});
				adapter.setFormat(R.id.carNumber, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							// Keep only the first and last two characters of the plate
							String temp = ToolUtil.changeString(param);
							temp.toUpperCase();
							StringBuffer sbf = new StringBuffer();
							sbf.append(temp.subSequence(0, 2)).append("***")
									.append(temp.substring(temp.length() - 2));
							result = sbf.toString().toUpperCase();
						}
						return result;
					}
				});
				adapter.setFormat(R.id.money, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							double money = ToolUtil.changeDouble(param);
							// Rounds to at most two decimals before adding the prefix, so 7.0
							// shows as 7 and 12.5 as 12.5.
							DecimalFormat format = new DecimalFormat("0.##");
							result = getResources().getString(R.string.renminbi)
									+ ToolUtil.changeString(format
											.format(money));
						}
						return result;
					}
				});
				adapter.setFormat(R.id.prize, new FormatCallBack() {
					@Override
					public String Format(Map<String, Object> map, Object param) {
						String result = "";
						if (param != null) {
							int level = ToolUtil.changeInteger(param);
							switch (level) {
							case 1:
								result = "\u4E00\u7B49\u5956";
								break;
							case 2:
								result = "\u4E8C\u7B49\u5956";
								break;
							case 3:
								result = "\u4E09\u7B49\u5956";
								break;
							default:
								result = "\u7279\u7B49\u5956";
								break;
							}
						}
						return result;
					}
				});
				listView01.setAdapter(adapter);
			}
		}
	};
}
