/*
 * Fetches the open appointment slots for one station and date from a web service, and lists them
 * for the user to pick. onCreate sets the title and calls queryTime. Its callback reads DATESET,
 * splits it on "_" into data, and posts a message to carDataHandler, which builds the list. Each
 * item is an index into MyConstants.APP_TIMES. The list shows the APP_TIMES label, but the
 * listener receives the raw index string.
 */
package com.zalrovex.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <br>
 * 描述: 选择预约时间段对话框</br>
 */
public class StationAppintmentTimeChooseDialog extends Dialog {

	private ListView listView;

	private TextView titleView;

	private ResultListener listener;

	private String jczid;

	private String datetime;

	/**
	 * This is empty until the web service callback fills it.
	 */
	private String[] data = new String[] {};

	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs the dialog,
	 * so setMyCarData runs on that thread.
	 */
	private Handler carDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setMyCarData();
		}
	};

	private Activity activity;

	private int position;

	public StationAppintmentTimeChooseDialog(Context context, String jczid, String date,
			ResultListener listener) {
		super(context);
		// A context that is not an Activity throws ClassCastException here.
		activity = (Activity) context;
		this.listener = listener;
		this.jczid = jczid;
		datetime = date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_choose_dialog);

		bindComponent();

		bindInfoAndListener();

	}

	/**
	 * <br>
	 * 描述：绑定各个组件</br>
	 * 
	 */
	private void bindComponent() {
		titleView = (TextView) findViewById(R.id.headTitle);

		listView = (ListView) findViewById(R.id.listView);
	}

	/**
	 * <br>
	 * 描述：绑定数据、监听事件</br>
	 */
	private void bindInfoAndListener() {
		titleView.setText("请选择预约时间段");
		queryTime();
	}

	private void queryTime() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("JCZ", jczid);
		params.put("APPDATE", datetime);

		WebServiceUtil.callWebService(activity, Services.MEMBER_SERVICE,
				"newGetCheckStationAvailableDateset", params, new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						String date = ToolUtil.changeString(ToolUtil.analyseJsonObject(result,
								new String[] { "DATESET" }).get("DATESET"));
						// For example, "3_5_7" becomes {"3", "5", "7"}.
						data = date.split("_");
						carDataHandler.sendEmptyMessage(0);
					}
				});
	}

	protected void setMyCarData() {
		// 初始化预约时间段列表信息
		ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		try {
			// The first non-numeric item ends the loop, and earlier items are kept. For "2_x_4",
			// only APP_TIMES[2] is listed.
			for (String item : data) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("item", MyConstants.APP_TIMES[Integer.parseInt(item)]);
				listData.add(map);
			}
		} catch (NumberFormatException e) {
			MyLog.show("不支持预约");
		}

		MySimpleAdapter adapter = new MySimpleAdapter(getContext(), listData,
				R.layout.list_dialog_choose_item, new String[] { "item" }, new int[] { R.id.mainItemText });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int flag, long arg3) {

				// The adapter is refreshed only when the tapped row differs from the last one,
				// which starts at 0.
				if (position != flag) {
					position = flag;
					((MySimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
				}

				if (listener != null) {
					// The listener gets the raw index string, such as "5", not its APP_TIMES
					// label.
					listener.onResult(data[position]);
				}
				// The dialog closes after any tap, whether or not there is a listener.
				dismiss();
			}
		});
	}

	/**
	 * <br>
	 * 描述: 选择结果返回函数--用于选择结果交给业务去处理</br>
	 */
	public interface ResultListener {
		public void onResult(String time);
	}
}
