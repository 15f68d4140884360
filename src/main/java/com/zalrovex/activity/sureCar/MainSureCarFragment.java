/*
 * Shows the shopping cart held by the SureCarInfo singleton as a checkable list, keeps a running
 * total of the chosen items, and leads a confirmed selection to the order screen. onStart and
 * onRefresh both call resetData. resetData reloads the item list through resetMoney, switches
 * between the empty and list layouts, rebuilds the adapter with per-row checkbox and delete
 * listeners, and updates the badge count on the host activity's MainItemView. The confirm button
 * is handled in three steps. If nothing is chosen, a toast is shown. If isHaveWQJC is false, a
 * dialog offers to add that item: it fetches the fee from a web service, adds the item to the
 * cart, and posts to wqjcHandler, which opens the order screen. Otherwise the order screen opens
 * directly, but only for a logged-in user.
 */
package com.zalrovex.activity.sureCar;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.checkItem.CheckItemDetailActivity;
import com.zalrovex.activity.myOrder.order.OrderCreateActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.myView.MainItemView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainSureCarFragment extends Fragment {
	private View mainView;
	private TextView titleView;
	private ImageView titleImageView;
	private ListView listView;

	private TextView moneyView;
	private Button sureButton;

	private LinearLayout shopLayout;
	private LinearLayout emptyLayout;

	/**
	 * Sum of CHECKFEE over the rows whose ISBUY is true, recomputed from zero on each resetMoney;
	 * for example, chosen rows at 80 and 45.5 give 125.5, which is shown as ￥125.50.
	 */
	private double money = 0.0;
	private TextView cityView;

	/**
	 * Replaced by the list SureCarInfo returns on every resetMoney call, and resetData hands this
	 * reference to the adapter, so resetMoney has to run before the adapter is built.
	 */
	private ArrayList<Map<String, Object>> sureCarItems = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mainView = inflater.inflate(R.layout.main_sure_car_fragment, container, false);
		// The views must be found first, since the listener setup dereferences them.
		bindWidgetId();
		bindWidgetListener();

		return mainView;
	}

	private void bindWidgetId() {
		titleView = (TextView) mainView.findViewById(R.id.headTitle);
		titleImageView = (ImageView) mainView.findViewById(R.id.headImage);

		listView = (ListView) mainView.findViewById(R.id.listView);

		moneyView = (TextView) mainView.findViewById(R.id.allPrice);

		sureButton = (Button) mainView.findViewById(R.id.sureButton);

		shopLayout = (LinearLayout) mainView.findViewById(R.id.layout);
		emptyLayout = (LinearLayout) mainView.findViewById(R.id.emptyView);

		cityView = (TextView) mainView.findViewById(R.id.city);
	}

	private void bindWidgetListener() {
		titleView.setText(getResources().getString(R.string.shoppingCar_str));
		titleView.setVisibility(View.VISIBLE);
		titleView.getPaint().setFakeBoldText(true);// 加粗

		// The city label is set only when the view is created; resetData does not refresh it.
		cityView.setText(LocationInfo.getInstance().getLocationInfo().getChooseCity());

		// 购物车确认
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					// The checks run in order: no chosen item gives a toast, a missing WQJC item
					// gives the add dialog, and only otherwise is the order created.
					if (SureCarInfo.getInstance().isNoChooseItem()) {
						ToolUtil.ToastMessage("请选择要购买的检测项目", ToolUtil.WRONG);
					} else if (!SureCarInfo.getInstance().isHaveWQJC()) {// 如果不是尾气检测，提示
						showWarn();
					} else {// 生成订单
						toCreateOrder();
					}
				}
			}
		});
	}

	// 去生成订单
	private void toCreateOrder() {
		if (LoginUserInfo.getInstance().isLogin()) {
			Intent intent = new Intent(getActivity(), OrderCreateActivity.class);
			Bundle bundle = new Bundle();
			// Only the ISCOMBO flag, set to false, travels in the extras; the cart items are not
			// put in the intent.
			bundle.putBoolean("ISCOMBO", false);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// Without a login no order screen opens; message 0 goes to ToolUtil.toLoginHandler
			// instead.
			ToolUtil.toLoginHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reloading on every start makes cart changes made on other screens appear when this
		// fragment becomes visible again.
		resetData();
	}

	// 刷新数据
	public void onRefresh() {
		resetData();
	}

	// 重置数据
	private void resetData() {
		// 重置总金额
		resetMoney();

		if (SureCarInfo.getInstance().isEmpty()) {
			emptyLayout.setVisibility(View.VISIBLE);
			shopLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			shopLayout.setVisibility(View.VISIBLE);
		}

		// 构造订单信息，显示出来
		MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), sureCarItems, R.layout.main_sure_car_list_item,
				new String[] { "ISBUY", "CHECKITEMPICTURE", "CHECKITEM", "CHECKFEE" }, new int[] { R.id.checkStatus,
						R.id.checkIcon, R.id.checkName, R.id.checkMoney }, new MySimpleAdapter.MyViewListener() {
					@Override
					public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent, final int position) {
						// position is captured per row and used as an index into the SureCarInfo
						// list by setChoose and delete, so that list and sureCarItems must be in
						// the same order.
						CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkStatus);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0, boolean bool) {
								// The choice is written to the singleton first, because resetMoney
								// reads ISBUY back from its list to rebuild the total.
								SureCarInfo.getInstance().setChoose(position, bool);
								resetMoney();
							}
						});

						// 删除按钮点击
						view.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (!FastDoubleClickUtil.isFastDoubleClick()) {
									// Deletion always goes through a confirmation dialog rather
									// than happening on the tap.
									showDeleteWarn(position);
								}
							}
						});
					}
				});

		listView.setAdapter(adapter);

		((MainItemView) getActivity().findViewById(R.id.mainSureCarItem)).setWarnNum(SureCarInfo.getInstance().getCount());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(), CheckItemDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row's map is taken from SureCarInfo by the clicked position and sent as the
				// serializable extra "ITEM".
				bundle.putSerializable("ITEM", (Serializable) SureCarInfo.getInstance().getSureCarInfo().get(position));
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}

	// 重置总金额
	private void resetMoney() {
		sureCarItems = SureCarInfo.getInstance().getSureCarInfo();

		// The total is reset before summing, so unchecked or deleted rows drop out of it.
		money = 0L;
		for (Map<String, Object> c : sureCarItems) {
			if (ToolUtil.changeBoolean(c.get("ISBUY"))) {
				money += ToolUtil.changeDouble(c.get("CHECKFEE"));
			}
		}

		// "#0.00" keeps at least one integer digit and exactly two decimals: 0 becomes "0.00" and
		// 7.5 becomes "7.50".
		final DecimalFormat myformat = new DecimalFormat("#0.00");
		moneyView.setText("￥" + myformat.format(money));
	}

	// 删除项目
	private void showDeleteWarn(final int position) {
		final MyAlertDialog dialog = new MyAlertDialog(getActivity());
		dialog.show();

		dialog.setTitle("删除项目");
		dialog.setMessage("确定从购物车中删除此检测项目吗？");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The item is removed and the whole list rebuilt, so the positions captured in the
				// row listeners match the shorter list.
				SureCarInfo.getInstance().delete(position);

				resetData();

				dialog.dismiss();
			}
		});
	}

	private void showWarn() {
		final MyAlertDialog dialog = new MyAlertDialog(getActivity());
		dialog.show();

		dialog.setTitle("系统提示");
		dialog.setMessage("体检订单中必须包含\"排放检测\"项目,点击确认将自动为您添加\"尾气检测\"到订单");
		dialog.setNegativeButton("取消");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// addWQJC is asynchronous: the dialog closes at once, and the order screen opens
				// later from wqjcHandler once the fee has arrived.
				addWQJC();
				dialog.dismiss();
			}
		});
	}

	/**
	 * A Handler built with no argument binds to the Looper of the thread constructing the
	 * fragment, so the web-service callback reaches toCreateOrder on that thread.
	 */
	private Handler wqjcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Object> obj = (Map<String, Object>) msg.obj;

			// The cart may have been left before the price came back; a detached fragment has no
			// activity to start the order screen from.
			if (isAdded()) {
				toCreateOrder();
			}
		}
	};

	// 添加尾气检测到订单中，并生成订单
	private void addWQJC() {
		// The item's description is stored as JSON under the "wqjc" setting; the map is final so
		// the callback can add the fetched fee into it.
		final Map<String, Object> wqjc = ToolUtil.analyseJsonToMap(SettingInfo.getInstance().getString("wqjc", ""));

		Map<String, String> params = new HashMap<String, String>();
		// The service is asked for the item by its CHECKITEMDIRECTORYID taken from the stored
		// description.
		params.put("checkItemDirectoryId", ToolUtil.changeString(wqjc.get("CHECKITEMDIRECTORYID")));

		WebServiceUtil.callWebService(getActivity(), Services.SHOP_SERVICE, "queryCheckItemInforById", params, false,
				new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						Map<String, Object> c = ToolUtil.analyseJsonToMap(result);
						// Only CHECKFEE is copied from the response; every other field comes from
						// the stored setting.
						wqjc.put("CHECKFEE", c.get("CHECKFEE"));

						// The item joins the cart before the message is sent, so the order that
						// toCreateOrder starts already includes it.
						SureCarInfo.getInstance().add(wqjc);

						// Message.obtain takes a pooled message already targeted at wqjcHandler.
						Message msg = Message.obtain(wqjcHandler);
						msg.obj = wqjc;
						wqjcHandler.sendMessage(msg);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The lifecycle callbacks from here on only call super and print their own name to
		// standard output.
		System.out.println("onResume()");
	};

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause()");
	};

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("onStop()");
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("onDestroyView()");
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public void onDetach() {
		super.onDetach();
	};
}
