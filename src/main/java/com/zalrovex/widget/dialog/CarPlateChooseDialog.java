/*
 * Lists the member's cars from the shared MemberCarInfo singleton and returns the tapped row's map
 * to a ResultListener. The dialog registers a data listener on the singleton, and the refresh
 * button asks the singleton to reload. After a successful reload, setMyCarData rebuilds the
 * adapter and click handler from the new data. Each row shows its "CPH" value, colored by its
 * "PZYS" value. The constructor casts the context to Activity, so it must be given an Activity.
 */
package com.zalrovex.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.model.MemberCarInfo;
import com.zalrovex.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * <br>
 * 描述: 选择车牌对话框</br>
 */
@SuppressWarnings("deprecation")
public class CarPlateChooseDialog extends Dialog {

	private ResultListener listener;

	/**
	 * This is reread on every setMyCarData, so a tap indexes the latest data.
	 */
	private ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	/**
	 * This is the last tapped row, starting at 0.
	 */
	private int position;

	private ListView listView;

	private Activity activity;

	private Button refreshButton;

	public CarPlateChooseDialog(Context context, ResultListener listener) {
		super(context);
		// A context that is not an Activity throws ClassCastException here.
		activity = (Activity) context;
		this.listener = listener;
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
		listView = (ListView) findViewById(R.id.listView);
		refreshButton = (Button) findViewById(R.id.headRightBtn);
	}

	/**
	 * <br>
	 * 描述：绑定数据、监听事件</br>
	 * 
	 */
	private void bindInfoAndListener() {
		setMyCarData();

		// 设置刷新按钮显示
		refreshButton.setVisibility(View.VISIBLE);

		// The list is rebuilt only when a reload reports success, so a failed refresh keeps the
		// old rows.
		MemberCarInfo.getInstance().setMyDataListener(new MemberCarInfo.MyDataListener() {

			@Override
			public void dataListener(boolean isSuccess) {
				if (isSuccess) {
					setMyCarData();
				}
			}
		});

		// 刷新数据
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MemberCarInfo.getInstance().refreshData();
			}
		});
	}

	protected void setMyCarData() {
		// 初始化车辆列表信息
		listData = MemberCarInfo.getInstance().getData();

		// 设置车辆列表信息
		MySimpleAdapter adapter = new MySimpleAdapter(getContext(), MemberCarInfo.getInstance().getData(),
				R.layout.car_choose_popupwindow_item,
				new String[] { "CPH" },
				new int[] { R.id.popup_list_item2 }, new MySimpleAdapter.MyViewListener() {

					@Override
					@SuppressLint("ResourceAsColor")
					public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent,
							int position) {

						TextView carNumView = (TextView) view.findViewById(R.id.popup_list_item2);
						// PZYS is turned into an int, and 0 to 3 each pick a background and text
						// color. Any other value sets nothing, so the view keeps whatever colors
						// it already has.
						switch (ToolUtil.changeInteger(data.get("PZYS"))) {
							case 0:
								carNumView.setBackgroundColor(activity.getResources().getColor(
										R.color.skyBlue));
								carNumView.setTextColor(activity.getResources().getColor(R.color.black));
								break;
							case 1:
								carNumView.setBackgroundColor(activity.getResources()
										.getColor(R.color.dimGray));
								carNumView.setTextColor(activity.getResources().getColor(R.color.white));
								break;
							case 2:
								carNumView.setBackgroundColor(activity.getResources().getColor(
										R.color.white));
								carNumView.setTextColor(activity.getResources().getColor(R.color.black));
								break;
							case 3:
								carNumView.setBackgroundColor(activity.getResources()
										.getColor(R.color.gold));
								carNumView.setTextColor(activity.getResources().getColor(R.color.black));
								break;
						}
					}
				});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int flag, long arg3) {

				// The adapter is refreshed only when the tapped row differs from the last one.
				// position is then used to index listData.
				if (position != flag) {
					position = flag;
					((MySimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
				}

				if (listener != null) {
					// The listener receives the tapped row's map, as held in listData.
					listener.onResult(listData.get(position));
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
		public void onResult(Map<String, Object> data);
	}
}
