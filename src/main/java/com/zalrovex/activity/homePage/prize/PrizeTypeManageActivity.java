/*
 * Fetches the available prize periods from the shop service and shows them in four grids: monthly
 * and yearly periods for two prize kinds. queryData posts the response to successHandler only when
 * StringUtil.getResult reports 1; successHandler parses it into the data field and calls
 * resetData, which pulls four lists from that map and binds each to a grid through
 * MySimpleAdapter. Each grid cell has a button that opens MonthPrizeActivity or YearPrizeActivity
 * with the cell's values packed into a Bundle.
 */
package com.zalrovex.activity.homePage.prize;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.adapter.MySimpleAdapter.FormatCallBack;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.utils.WebServiceUtil.WebServiceCallBack;
import com.zalrovex.widget.gridView.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrizeTypeManageActivity extends MyActivity {
	/**
	 * Replaced as a whole by successHandler with the parsed response; resetData reads the
	 * GREENMONTH, GOODMONTH, GREENYEAR and GOODYEAR lists from it.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
	private MyGridView gridView01;
	private MyGridView gridView02;
	private MyGridView gridView03;
	private MyGridView gridView04;

	@Override
	protected int getContentView() {
		return R.layout.prize_type_manage_activity;
	}

	@Override
	protected void bindWidgetId() {
		gridView01 = (MyGridView) findViewById(R.id.gridView01);
		gridView02 = (MyGridView) findViewById(R.id.gridView02);
		gridView03 = (MyGridView) findViewById(R.id.gridView03);
		gridView04 = (MyGridView) findViewById(R.id.gridView04);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("\u4E2D\u5956\u7EAA\u5F55");
		// The query starts as soon as listener setup runs, so the grids stay empty until the
		// response arrives.
		queryData();
	}

	private void queryData() {
		// Uses the overload without a parameter map; any result for which getResult is not 1 is
		// dropped, and nothing on screen changes.
		WebServiceUtil.callWebService(PrizeTypeManageActivity.this,
				Services.SHOP_SERVICE, "getAllPrizeDate",
				new WebServiceCallBack() {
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

	/**
	 * Runs on the thread that created the activity, so resetData may set adapters directly. An
	 * empty parsed map leaves the grids as they were.
	 */
	private Handler successHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = ToolUtil.analyseJsonToMap(ToolUtil.changeString(msg.obj));
			if (!data.isEmpty()) {
				resetData();
			}
		}
	};

	@SuppressWarnings("unchecked")
	private void resetData() {
		ArrayList<Map<String, Object>> mouthOfGreenPrize = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> mouthOfGoodPrize = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> yearOfGreenPrize = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> yearOfGoodPrize = new ArrayList<Map<String, Object>>();
		// The unchecked casts assume each key holds an ArrayList of row maps.
		mouthOfGreenPrize = (ArrayList<Map<String, Object>>) data
				.get("GREENMONTH");
		mouthOfGoodPrize = (ArrayList<Map<String, Object>>) data.get("GOODMONTH");
		yearOfGreenPrize = (ArrayList<Map<String, Object>>) data.get("GREENYEAR");
		yearOfGoodPrize = (ArrayList<Map<String, Object>>) data.get("GOODYEAR");
		
		// Grid 1 holds monthly green periods on a red2 background. Inside the listener, data is
		// the row's own map and shadows the activity field of the same name.
		MySimpleAdapter adapter01 = new MySimpleAdapter(
				PrizeTypeManageActivity.this, mouthOfGreenPrize,
				R.layout.prize_type_manage_item01, new String[] { "WAY" },
				new int[] { R.id.prizeType }, new MySimpleAdapter.MyViewListener() {
					@Override
					public void callBackViewListener(
							final Map<String, Object> data, View convertView,
							ViewGroup parent, int position) {
						convertView.setBackgroundColor(getResources().getColor(R.color.red2));
						((TextView)convertView.findViewById(R.id.prizeName)).setText("月度奖");
						((TextView)convertView.findViewById(R.id.prizeMouth)).setText(ToolUtil.changeString(data.get("MONTH")).split("-")[1]);
						((TextView)convertView.findViewById(R.id.prizeYear)).setText(ToolUtil.changeString(data.get("MONTH")).split("-")[0]);
						
						// Setting the listener on every bind replaces any one left on a reused
						// cell, so a click uses this row's map.
						convertView.findViewById(R.id.sureButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(PrizeTypeManageActivity.this, MonthPrizeActivity.class);
								Bundle bundle = new Bundle();
								// FLAG carries WAY as an integer, and MonthPrizeActivity runs its
								// green query only when it is 1. DATE passes MONTH unsplit for
								// that activity to split.
								bundle.putInt("FLAG", ToolUtil.changeInteger(data.get("WAY")));
								bundle.putString("DATE", ToolUtil.changeString(data.get("MONTH")));
								bundle.putString("PRIZETYPE", "超低排放月奖");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				});
		// WAY is read as a boolean here to choose between two fixed labels, while the click
		// handler reads the same value as an integer.
		adapter01.setFormat(R.id.prizeType, new FormatCallBack() {
			@Override
			public String Format(Map<String, Object> map, Object param) {
				return ToolUtil.changeBoolean(param) ? "超低排放奖" : "维修减排";
			}
		});
		gridView01.setAdapter(adapter01);
		
		// Grid 2 holds yearly green periods on a white background, using the item02 layout with no
		// month field.
		MySimpleAdapter adapter02 = new MySimpleAdapter(
				PrizeTypeManageActivity.this, yearOfGreenPrize,
				R.layout.prize_type_manage_item02, new String[] { "WAY" },
				new int[] { R.id.prizeType }, new MySimpleAdapter.MyViewListener() {
					@Override
					public void callBackViewListener(
							final Map<String, Object> data, View convertView,
							ViewGroup parent, int position) {
						convertView.setBackgroundColor(getResources().getColor(R.color.white));
						((TextView)convertView.findViewById(R.id.prizeName)).setText("年度奖");
						((TextView)convertView.findViewById(R.id.prizeYear)).setText(ToolUtil.changeString(data.get("YEAR")));
						
						convertView.findViewById(R.id.sureButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Yearly periods open YearPrizeActivity with a YEAR extra instead
								// of DATE; FLAG and PRIZETYPE follow the monthly pattern.
								Intent intent = new Intent(PrizeTypeManageActivity.this, YearPrizeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("FLAG", ToolUtil.changeInteger(data.get("WAY")));
								bundle.putString("YEAR", ToolUtil.changeString(data.get("YEAR")));
								bundle.putString("PRIZETYPE", "超低排放年奖");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				});
		adapter02.setFormat(R.id.prizeType, new FormatCallBack() {
			@Override
			public String Format(Map<String, Object> map, Object param) {
				return ToolUtil.changeBoolean(param) ? "超低排放奖" : "维修减排";
			}
		});
		gridView02.setAdapter(adapter02);
		
		// Grid 3 holds monthly good periods; it uses the same layout and extras as grid 1, but an
		// orange2 background and its own PRIZETYPE label.
		MySimpleAdapter adapter03 = new MySimpleAdapter(
				PrizeTypeManageActivity.this, mouthOfGoodPrize,
				R.layout.prize_type_manage_item01, new String[] { "WAY" },
				new int[] { R.id.prizeType }, new MySimpleAdapter.MyViewListener() {
					@Override
					public void callBackViewListener(
							final Map<String, Object> data, View convertView,
							ViewGroup parent, int position) {
						convertView.setBackgroundColor(getResources().getColor(R.color.orange2));
						((TextView)convertView.findViewById(R.id.prizeName)).setText("月度奖");
						((TextView)convertView.findViewById(R.id.prizeMouth)).setText(ToolUtil.changeString(data.get("MONTH")).split("-")[1]);
						((TextView)convertView.findViewById(R.id.prizeYear)).setText(ToolUtil.changeString(data.get("MONTH")).split("-")[0]);
						
						convertView.findViewById(R.id.sureButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(PrizeTypeManageActivity.this, MonthPrizeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("FLAG", ToolUtil.changeInteger(data.get("WAY")));
								bundle.putString("DATE", ToolUtil.changeString(data.get("MONTH")));
								bundle.putString("PRIZETYPE", "维修减排月奖");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				});
		adapter03.setFormat(R.id.prizeType, new FormatCallBack() {
			@Override
			public String Format(Map<String, Object> map, Object param) {
				return ToolUtil.changeBoolean(param) ? "超低排放奖" : "维修减排";
			}
		});
		gridView03.setAdapter(adapter03);
		
		// Grid 4 holds yearly good periods with the item04 layout, and is otherwise built like
		// grid 2.
		MySimpleAdapter adapter04 = new MySimpleAdapter(
				PrizeTypeManageActivity.this, yearOfGoodPrize,
				R.layout.prize_type_manage_item04, new String[] { "WAY" },
				new int[] { R.id.prizeType }, new MySimpleAdapter.MyViewListener() {
					@Override
					public void callBackViewListener(
							final Map<String, Object> data, View convertView,
							ViewGroup parent, int position) {
						convertView.setBackgroundColor(getResources().getColor(R.color.white));
						((TextView)convertView.findViewById(R.id.prizeName)).setText("年度奖");
						((TextView)convertView.findViewById(R.id.prizeYear)).setText(ToolUtil.changeString(data.get("YEAR")));
						
						convertView.findViewById(R.id.sureButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(PrizeTypeManageActivity.this, YearPrizeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("FLAG", ToolUtil.changeInteger(data.get("WAY")));
								bundle.putString("YEAR", ToolUtil.changeString(data.get("YEAR")));
								bundle.putString("PRIZETYPE", "维修减排年奖");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				});
		adapter04.setFormat(R.id.prizeType, new FormatCallBack() {
			@Override
			public String Format(Map<String, Object> map, Object param) {
				return ToolUtil.changeBoolean(param) ? "超低排放奖" : "维修减排";
			}
		});
		gridView04.setAdapter(adapter04);
	}
}
