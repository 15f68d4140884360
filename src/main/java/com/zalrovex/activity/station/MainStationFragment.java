/*
 * Shows the check stations of the chosen city as a pull-to-refresh list, nearest first. A load
 * starts in onRefresh or from a pull. onRefresh runs on creation, and again from onStart when the
 * chosen city has changed. With location permission, startQuery waits for the location service's
 * "locationAction" broadcast, which reaches queryData through refreshHandler; without permission
 * it calls queryData at once. The web-service reply is posted to successHandler, which refills the
 * stations list, adds distances, sorts, binds rows with appointment and call buttons, and ends a
 * pending pull a second later.
 */
package com.zalrovex.activity.station;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.checkItem.CheckComboMangeActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.activity.other.cityChoose.CityChooseActivity;
import com.zalrovex.activity.station.appointment.CheckCarAppointmentActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.MyLocationInstance;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.service.LocationService;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.JDICDialog;
import com.zalrovex.widget.listView.PullableListView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 门店fragment
 */
public class MainStationFragment extends Fragment {
	
	private View mainView;
	private TextView titleView; // 标题文本控件
	private ImageView titleImageView; // 标题图片控件
	private LinearLayout cityLayout; // 城市排布
	private PullableListView listView; // 列表控件
	private LinearLayout emptyLayout; // 列表为空布局
	private Button locationView; // 定位按钮
	private PullToRefreshLayout bigLayout; // 最大布局

	/**
	 * Cleared and refilled in place rather than replaced; onRefresh, refreshHandler and
	 * successHandler all write it, and the row callbacks read it by position when tapped.
	 */
	private ArrayList<Map<String, Object>> stations = new ArrayList<Map<String, Object>>(); // 门店数据

	/**
	 * Chosen city the current load was started for; onStart compares it with LocationInfo's chosen
	 * city to decide whether to reload.
	 */
	private String cityName; // 当前城市名称

	private LocationBroadcastReceiver locationReceiver; // 等待定位广播的接收器，没有则为null

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainView = inflater.inflate(R.layout.main_station_fragment, container,
				false);
		// Widgets must be looked up first, because bindWidgetListener uses them and also starts
		// the first load.
		this.bindWidgetId();
		this.bindWidgetListener();
		return mainView;
	}

	private void bindWidgetId() {
		titleView = (TextView) mainView.findViewById(R.id.headTitle);
		titleImageView = (ImageView) mainView.findViewById(R.id.headImage);
		cityLayout= (LinearLayout) mainView.findViewById(R.id.city);
		listView = (PullableListView)mainView.findViewById(R.id.listView);
		locationView = (Button) mainView.findViewById(R.id.headLeftBtn);
		emptyLayout = (LinearLayout) mainView.findViewById(R.id.emptyLayout);
		bigLayout = (PullToRefreshLayout) mainView.findViewById(R.id.bigLayout);
	}

	private void bindWidgetListener() {
		titleView.setText(getResources().getString(R.string.mainStationItem_str));
		titleView.setVisibility(View.VISIBLE);
		titleView.getPaint().setFakeBoldText(true); // 加粗
		locationView.setVisibility(View.VISIBLE);

		// The city area and the left header button both open the city picker; when this page
		// starts again, onStart reloads if the chosen city now differs.
		this.cityLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (!FastDoubleClickUtil.isFastDoubleClick())
				{
					startActivity(new Intent(getActivity(), CityChooseActivity.class));
				}
			}
		});
		this.locationView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (!FastDoubleClickUtil.isFastDoubleClick())
				{
					startActivity(new Intent(getActivity(), CityChooseActivity.class));
				}
			}
		});

		// The first load runs before the pull listener is set, so refreshLayout is still null and
		// the reply ends no pull animation.
		onRefresh(); // 刷新

		this.bigLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// Kept so successHandler can end this pull once the reply arrives; loads not
				// started by a pull leave it null.
				refreshLayout = pullToRefreshLayout;
				startQuery();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
			}
		});
	}

	// 开始查询
	private void startQuery()
	{
		if (MyLocationInstance.isPermission()) { // 有定位权限
			MyLog.myShow("有定位权限");
			// 注册广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("locationAction");
			// One receiver at a time: it removes itself after the first "locationAction" broadcast
			// reaches it, or at onDestroy. The station query in this branch waits for that broadcast.
			if (locationReceiver == null)
			{
				locationReceiver = new LocationBroadcastReceiver();
				getActivity().registerReceiver(locationReceiver, intentFilter);
			}
			// 开启定位服务
			Intent intent = new Intent();
			intent.setClass(getActivity(), LocationService.class);
			// The service is started on every query that has permission, even while a receiver
			// from an earlier query is still waiting.
			getActivity().startService(intent);
			LocationInfo.initInstance(getActivity()); // 初始化location
		} else { // 没有定位权限
			MyLog.myShow("没有定位权限");
			ToolUtil.ToastMessage("请允许定位权限，否则显示距离可能不正确", ToolUtil.WRONG);
			// Without permission the query runs at once, and distances are still worked out from
			// whatever location LocationInfo holds.
			queryData();
		}
	}

	// 广播接收器，刷新列表
	private class LocationBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("locationAction"))
			{
				intent.getStringExtra("NAME");
				// The reload goes through refreshHandler, which empties the old rows before
				// querying.
				refreshHandler.sendEmptyMessage(0);
				getActivity().unregisterReceiver(this); // 移除
				// Cleared so the next startQuery registers a fresh receiver.
				locationReceiver = null;
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// A receiver still waiting when the fragment is destroyed is removed here; it was
		// registered on the activity, so it is unregistered there.
		if (locationReceiver != null)
		{
			getActivity().unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
		super.onDestroy();
	}

	// 每次重新返回该页面都刷新
	@Override
	public void onStart()
	{
		super.onStart();
		// cityName is set in onRefresh, which onCreateView calls before onStart, so it is non-null
		// here unless getChooseCity() itself returned null.
		if (!cityName.equals(LocationInfo.getInstance().getLocationInfo().getChooseCity()))
		{ // 如果城市改变了
			onRefresh();
		}
	}

	// 刷新门店
	public void onRefresh()
	{
		// Emptied up front; the list widget only learns of it when refreshHandler or
		// successHandler notifies or replaces the adapter.
		stations.clear();
		// A new UUID is stored under "requestUuid" on every refresh, replacing the previous one.
		SettingInfo.getInstance().addString(getActivity(), "requestUuid", ToolUtil.getUUID()); // 更新guid
		cityName = LocationInfo.getInstance().getLocationInfo().getChooseCity();
		locationView.setText(LocationInfo.getInstance().getLocationInfo().getChooseCity());
		locationView.setVisibility(View.VISIBLE);
		this.startQuery();
	}

	// 查询
	private void queryData()
	{
		// The city is read again at query time, so pull and broadcast reloads also send the
		// currently chosen city.
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", LocationInfo.getInstance().getLocationInfo().getChooseCity());
		// The reply string is handed to successHandler in a Message, so all list updates run in
		// that handler rather than in the callback.
		WebServiceUtil.callWebService(getActivity(), Services.SHOP_SERVICE, "getAllCheckStation", params, false, new WebServiceUtil.WebServiceCallBack() {
			public void callBack(String result) {
				Message msg = Message.obtain(successHandler);
				msg.obj = result;
				successHandler.sendMessage(msg);
			}
		});
	}

	// 添加距离并排序
	private void distanceSort()
	{
		// 添加距离，并根据距离大小排序
		for (Map<String, Object> data : stations)
		{
			// DISTANCE comes from ToolUtil.Distance applied to the station's WD and JD values,
			// each converted with changeDouble.
			data.put("DISTANCE", ToolUtil.Distance(ToolUtil.changeDouble(data.get("WD")), ToolUtil.changeDouble(data.get("JD"))));
		}

		// Exchange sort into ascending DISTANCE: each position i is compared with every later j,
		// and the two maps swap when i's value is larger. Example [300, 120, 50]: i=0 gives
		// [120,300,50], then [50,300,120]; i=1 gives [50,120,300]. Nothing happens for fewer than
		// two stations.
		for (int i = 0; i < stations.size() - 1; i++)
		{
			for (int j = i + 1; j < stations.size(); j++)
			{
				double dt1 = ToolUtil.changeDouble(stations.get(i).get("DISTANCE"));
				double dt2 = ToolUtil.changeDouble(stations.get(j).get("DISTANCE"));
				if (dt1 > dt2)
				{
					Map<String, Object> item1 = stations.get(i);
					Map<String, Object> item2 = stations.get(j);
					// Swap by remove/add: after item2 is put at i, index j still holds item2, so
					// remove(j) drops that copy before item1 goes there; the size and other
					// positions stay unchanged.
					stations.remove(i);
					stations.add(i, item2);
					stations.remove(j);
					stations.add(j, item1);
				}
			}
		}
	}

	// 是否含有未使用的预约或者年卡，调用的是方法：isHaveUsedCheckOrderOrYearCard。
	private void isHaveOrderOrCard(final int position)
	{
		// The request carries no parameters; the station id is only forwarded to the next screen.
		Map<String, String> params = new HashMap<String, String>();
		final String jczId = ToolUtil.changeString(stations.get(position).get("JCZID")); // 点击时的门店
		WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE, "isHaveUsedCheckOrderOrYearCard", params, new WebServiceUtil.WebServiceCallBack()
		{
			public void callBack(String result)
			{
				// Only a result of "1" opens the appointment screen (request code 10); any other
				// result does nothing here.
				if (StringUtil.getResult(result).equals("1"))
				{
					Map<String, Object> map = ToolUtil.analyseJsonToMap(result);
					Intent intent = new Intent(getActivity(), CheckCarAppointmentActivity.class);
					Bundle bundle = new Bundle();
					// The station is the one tapped, taken before the query, so a reload that
					// replaces the list before the reply arrives does not change it.
					bundle.putString("JCZID", jczId); // 将JCZID传过去
					bundle.putBoolean("ISHAVE", ToolUtil.changeBoolean(map.get("ISHAVE"))); // 是否含有未使用的预约单
					intent.putExtras(bundle);
					startActivityForResult(intent, 10);
				}
			}
		});
	}

	// 无券弹窗
	private void showAlerDialog()
	{
		// Offers buying a year card or a check package; each button opens the matching screen and
		// dismisses the dialog.
		final JDICDialog dialog = new JDICDialog(getActivity());
		dialog.show();
		dialog.setMessage("对不起，您没有已购买的服务，无法进行预约，请购买体检套餐或者年卡");
		dialog.setPositiveButton("购买年卡", new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				startActivity(new Intent(getActivity(), MyYearCardAddNewActivity.class));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("购买套餐", new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				startActivity(new Intent(getActivity(), CheckComboMangeActivity.class));
				dialog.dismiss();
			}
		});
	}

	// 刷新handler
	private Handler refreshHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Old rows are cleared and the adapter notified before the query, so the list shows
			// empty while the location-based query runs.
			stations.clear();
			if (listView.getAdapter() != null)
			{
				((MySimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
			queryData();
		}
	};

	/**
	 * Set only by the pull listener, and cleared by the delayed finish in successHandler.
	 */
	private PullToRefreshLayout refreshLayout = null;
	private Handler successHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			String resultStr = ToolUtil.changeString(msg.obj);
			// Refills the same list object, which the adapter built from an earlier reply holds.
			stations.clear();
			// Rows come from the STATIONINFO array of the reply.
			stations.addAll(ToolUtil.analyseJsonArray(resultStr, "STATIONINFO"));
			if (!stations.isEmpty())
			{
				listView.setVisibility(View.VISIBLE); // 设置为可见
				emptyLayout.setVisibility(View.GONE); // 设置为不可见
				// Distances are added before the adapter is built, so the DISTANCE column and the
				// order are both ready.
				distanceSort(); // 添加距离并排序
				MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), stations, R.layout.main_station_choose_item, new String[] {"PATH", "JCZMC", "DZ", "DISTANCE"}, new int[] {
						R.id.stationIcon, R.id.stationName, R.id.stationAddress, R.id.distance}, new MySimpleAdapter.MyViewListener()
				{
					@Override
					public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup parent, final int position)
					{
						ImageView iconView = (ImageView)view.findViewById(R.id.stationIcon);
						ViewGroup.LayoutParams lp = iconView.getLayoutParams();
						// The icon height is a third of the screen width scaled by 13/16 in
						// integer steps: a width of 1080 gives 360, then 360*13/16 = 292.
						lp.height = DeviceUtil.getWidth(getActivity()) / 3 * 13 / 16; // 设置高度
						iconView.setLayoutParams(lp);
						// 预约点击事件
						Button appointmentButton = (Button)view.findViewById(R.id.appointmentButton);
						// 根据是否开业设置背景
						final boolean isOpen = ToolUtil.changeBoolean(data.get("ISOPEN"));
						if (isOpen)
							appointmentButton.setBackgroundResource(R.drawable.appointment_button_icon);
						else
							appointmentButton.setBackgroundResource(R.drawable.appointment_no_button_icon);

						appointmentButton.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View arg0)
							{
								// Taps on a closed station's button do nothing. For an open
								// station, a logged-in user gets the appointment check; otherwise
								// the login flow is triggered through toLoginHandler.
								if (!FastDoubleClickUtil.isFastDoubleClick() && isOpen)
								{
									if (LoginUserInfo.getInstance().isLogin())
									{
										// 判断是否有券，有券则跳转
										isHaveOrderOrCard(position);
									}
									else
										ToolUtil.toLoginHandler.sendEmptyMessage(0);
								}
							}
						});

						// 拨打电话点击事件
						Button phoneButton = (Button)view.findViewById(R.id.phoneButton);
						phoneButton.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View arg0)
							{
								// ACTION_CALL places the call to the station's LXDH number
								// directly instead of opening the dialer.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ToolUtil.changeString(data.get("LXDH"))));
								getActivity().startActivity(intent);
							}
						});
					}
				});
				adapter.setFormat(R.id.distance, new MySimpleAdapter.FormatCallBack()
				{
					public String Format(Map<String, Object> data, Object result)
					{
						// A missing DISTANCE shows "0米". Values of 1000 and above are shown in km
						// with up to two decimals: 1234.5 gives "1.23km", 2000 gives "2km". Below
						// 1000 the value is truncated to whole meters, so 999.9 gives "999m".
						String str = "0米";
						if (result != null)
						{
							double distance = ToolUtil.changeDouble(result);
							if (distance >= 1000)
							{
								distance = distance / 1000.0;
								DecimalFormat df = new DecimalFormat( "0.##" );
								str = df.format(distance)+"km";
							}
							else
								str = (int)distance+"m";
						}
						return str;
					}
				});
				listView.setAdapter(adapter);
			}
			else
			{
				// In the empty case the old adapter is only notified; it holds the same, now empty,
				// list.
				if (listView.getAdapter() != null)
					((MySimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
				emptyLayout.setVisibility(View.VISIBLE); // 显示空数据
			}

			if (refreshLayout != null) // 结束
			{
				// The pull is finished a second later on a new Handler; refreshLayout is then
				// cleared so a later load not started by a pull does not finish it again.
				Handler hand = new Handler()
				{
					public void handleMessage(android.os.Message msg)
					{
						refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreshLayout = null;
					}
				};
				hand.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
}
