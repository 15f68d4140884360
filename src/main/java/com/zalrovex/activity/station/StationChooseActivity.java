/*
 * Lets the user pick one check station of the located city and returns it to the caller. The
 * overrides describe the request for the QueryDataActivity base: the shop service,
 * getAllCheckStation, and the city from LocationInfo.getCity. queryData is called on every
 * onStart, and successData turns a reply into rows. A row's button returns that station's map
 * under "STATION" with result code 1 and closes the page.
 */
package com.zalrovex.activity.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择门店页面，只有选择按钮可以点击。
 */
public class StationChooseActivity extends QueryDataActivity {
	
	private ListView listView;
	private Button locationView;

	private ArrayList<Map<String, Object>> stations = new ArrayList<Map<String, Object>>(); // 门店数据

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so coming back to this page queries again.
		queryData();
	}

	@Override
	public void bindWidgetId() {
		super.bindWidgetId();
		listView = (ListView) findViewById(R.id.listView);
		locationView = (Button) findViewById(R.id.headRightBtn);
	}

	@Override
	public void bindWidgetListener() {
		super.bindWidgetListener();
		locationView.setVisibility(View.VISIBLE);
		// The header shows the located city (getCity), the same value sent as the query's city,
		// where the station fragment uses the chosen city instead.
		locationView.setText(LocationInfo.getInstance().getLocationInfo().getCity());
	}

	@Override
	protected int getContentView() {
		// Reuses the station fragment's layout.
		return R.layout.main_station_fragment;
	}

	@Override
	protected String getHeadTitle() {
		return "门店选择";
	}

	@Override
	protected String getService() {
		return Services.SHOP_SERVICE;
	}

	@Override
	protected String getMethod() {
		return "getAllCheckStation";
	}

	@Override
	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", LocationInfo.getInstance().getLocationInfo().getCity());
		return params;
	}

	@Override
	protected boolean getLoginFlag() {
		return false;
	}

	@Override
	protected void successData(String result) {
		// The list is replaced with a new one on each reply, and the row callbacks read it by
		// position when tapped.
		stations = ToolUtil.analyseJsonArray(result, "STATIONINFO");
		MySimpleAdapter adapter = new MySimpleAdapter(this, stations, R.layout.station_choose_item, new String[] {"PATH", "JCZMC", "DZ"}, new int[] {
				R.id.stationIcon, R.id.stationName, R.id.stationAddress}, new MySimpleAdapter.MyViewListener() {
			@Override
			public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent, final int position) {
				Button appointmentButton = (Button)view.findViewById(R.id.appointmentButton);
				// Each row's appointment button becomes the select button, for every station, open
				// or not.
				appointmentButton.setBackgroundResource(R.drawable.shape_rect_corner_pink_selector);
				appointmentButton.setText("选择该门店");
				appointmentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("STATION", (Serializable)stations.get(position));
						intent.putExtras(bundle);
						// The caller receives result code 1 with the station map, and finish
						// returns to it at once.
						setResult(1, intent);
						finish();

					}
				});
			}
		});
		listView.setAdapter(adapter);
	}

	// 提示弹窗
	private void showAlerDialog(final int position, String message)
	{
		// The positive button returns the station at position with result code 1 and dismisses the
		// dialog; the negative button only carries its label.
		final MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.show();
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setPositiveButton("继续预约", new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("STATION", (Serializable)stations.get(position));
				intent.putExtras(bundle);
				setResult(1, intent);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("不预约");
	}
}
