/*
 * Shows the user's check orders in four status tabs, each with its own paged pull-to-refresh list
 * and its own cache of rows. Choosing a tab shows its list and either redraws its cached rows or
 * asks the member web service for the next page. Replies come back through a Handler that appends
 * rows to the tab's cache, advances that tab's page counter and marks the tab ended on an empty
 * page. resetData builds a new adapter for the shown tab and wires each row's buttons by tab:
 * cancel and pay on tab 0, comment on tab 2, and the button hidden on tab 3. Returning from the
 * pay or comment screen drops every cache and reloads the shown tab from page 1.
 */
package com.zalrovex.activity.myOrder.myCheckOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.sureCar.OrderPayActivity;
import com.zalrovex.adapter.MyCheckOrderAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.listView.MyListView;
import com.zalrovex.widget.myView.MyChooseItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class MyCheckOrderQueryActivity  extends Activity{
	private MyChooseItemView[] chooseItemViews = new MyChooseItemView[4];
	private MyListView[] listViews = new MyListView[4];
	private Map<Integer, ArrayList<Map<String,Object>>> queryDatas = new HashMap<>();
	/**
	 * Next page number to request for each tab; it starts at 1 and rises only when a page comes
	 * back with rows.
	 */
	private int pages[] = new int[]{1,1,1,1};
	/**
	 * A tab is marked ended when a page returns no rows; after that, choosing the tab or scrolling
	 * to its end only redraws what is cached.
	 */
	private boolean[] isEnds = new boolean[4];
	private int  limit = MyListView.pageSize;
	private ImageView backView;
	private TextView titleView;
	/**
	 * Row layout for each tab index; tabs 2 and 3 share the same layout.
	 */
	private int mResources[] = new int[]{R.layout.my_check_order_query_item01,R.layout.my_check_order_query_item02,R.layout.my_check_order_query_item03,R.layout.my_check_order_query_item03};
	/**
	 * Index of the shown tab, also sent to the service as STATUS.
	 */
	private int chooseStatus = 0;
	private Handler successHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The reply is filed under the tab that asked for it (arg1), even when another tab has
			// been chosen while the request was pending; only the shown tab is redrawn.
			int status = msg.arg1;
			ArrayList<Map<String, Object>> data = ToolUtil.analyseJsonArray(ToolUtil.changeString(msg.obj),"ORDERS");
			if(data.isEmpty()){
				isEnds[status] = true;
			}
			// The first reply for a tab creates its list; later pages are appended, so the list
			// grows page by page.
			if(queryDatas.containsKey(status)){
				queryDatas.get(status).addAll(data);
			}else{
				queryDatas.put(status, data);
			}
			if(!data.isEmpty()){
				pages[status]++;
			}
			listViews[status].setResultSize(data.size());
			if(status == chooseStatus){
				resetData();
			}
		}
	};
	
	
	private Handler cancelSuccessHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg){
			String resultStr = ToolUtil.changeString(msg.obj);
			if(StringUtil.getContent(resultStr).equals("s")){
				// arg1 holds the row position captured when cancel was pressed, so that row is
				// dropped from tab 0's cache before the shown adapter is told to redraw.
				queryDatas.get(0).remove(msg.arg1);
				ToolUtil.ToastMessage("取消订单成功", ToolUtil.RIGHT);
				getAdapter().notifyDataSetChanged();
			}
		}
		
	};
	
	/**
	 * Request code for the pay and comment screens; any return with it, whatever the result code,
	 * reloads the shown tab.
	 */
	private int ORDER_CHANGE = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_check_order_query_activity);
		bindWidgetId();
		bindWidgetListener();
	}
	
	/**
	 * 绑定界面元件对象
	 */
	protected void bindWidgetId(){
		titleView = (TextView) findViewById(R.id.headTitle);
		backView = (ImageView) findViewById(R.id.headLeftImage);
		for(int i =0 ;i < chooseItemViews.length; i++){
			// Tabs and lists are found by id name (chooseItem0 to chooseItem3, listView00 to
			// listView03), so the layout must define all four of each for the arrays sized 4.
			chooseItemViews[i] = (MyChooseItemView) findViewById(getResources().getIdentifier("chooseItem"+i, "id", "com.zalrovex"));
			listViews[i] = (MyListView) findViewById(getResources().getIdentifier("listView0"+i, "id", "com.zalrovex"));
		}
	}
	
	/**
	 * 绑定界面事件监听器
	 */
	@SuppressWarnings("unchecked")
	protected void bindWidgetListener(){
		titleView.setText("车辆体检订单");
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		for(int i =0 ;i< chooseItemViews.length; i++){
			final int position = i;
			chooseItemViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					chooseItem(position);
				}
			});
		}
		// First load runs only after the tab listeners are set, fetching page 1 of tab 0.
		queryDataStart();
	}
	
	/**
	 * 查询数据开始
	 */
	private void queryDataStart(){
		// Clears every cache, page counter and end flag, so the chooseItem call below finds no
		// cache and fetches page 1.
		queryDatas.clear();
		pages = new int[]{1,1,1,1};
		isEnds = new boolean[4];
		chooseItem(chooseStatus);
	}
	
	/**
	 * 选择项
	 * @param position
	 */
	private void chooseItem(int position){
		chooseStatus = position;
		for(int i =0 ;i < chooseItemViews.length; i++){
			if(i == position){
				chooseItemViews[i].setChoose(true);
				listViews[i].setVisibility(View.VISIBLE);
			}else{
				chooseItemViews[i].setChoose(false);
				listViews[i].setVisibility(View.GONE);
			}
		}
		// An ended tab or one with cached rows is redrawn without a request; only a tab with no
		// cache yet triggers a fetch.
		if(!isEnds[chooseStatus]){
			if(queryDatas.containsKey(chooseStatus)){
				resetData();
			}else{
				queryData();
			}
		}else{
			resetData();
		}
		
	}
	
	/**
	 * 查询数据
	 */
	private void queryData(){
		// Scrolling to the end calls this too, so an ended tab redraws instead of requesting past
		// its last page.
		if(isEnds[chooseStatus]){
			resetData();
		}else {
			Map<String,String> params = new HashMap<>();
			params.put("STATUS", ToolUtil.changeString(chooseStatus));
			params.put("pageNumber", ToolUtil.changeString(pages[chooseStatus]));
			params.put("pagelimit", ToolUtil.changeString(limit));
			System.out.println("加载个数：" + limit);
			// The tab is captured now so the reply is filed under the tab that asked, even if
			// another tab is chosen meanwhile.
			final int status = chooseStatus;
			WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "queryOrders", params, new WebServiceUtil.WebServiceCallBack() {
				@Override
				public void callBack(String result) {
					Message msg = Message.obtain(successHandler);
					msg.obj = result;
					msg.arg1 = status;
					successHandler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 重置数据
	 */
	private void resetData(){
		// The adapter is given the cache list itself, so rows appended later show once the tab is
		// redrawn.
		MyCheckOrderAdapter adapter = new MyCheckOrderAdapter(this, queryDatas.get(chooseStatus), mResources[chooseStatus]);
		listViews[chooseStatus].setAdapter(adapter);
		listViews[chooseStatus].setPageSize(limit);
		if(chooseStatus == 0){	// 待付款
			getAdapter().setViewListener(new MyCheckOrderAdapter.MyViewListener() {
				@Override
				public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup viewGroup, final int position) {
					view.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelOrder(position);
						}
					});
					
					view.findViewById(R.id.sureButton).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyCheckOrderQueryActivity.this,OrderPayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("ORDER_CODE", ToolUtil.changeString(data.get("CHECKORDERID")));
							bundle.putSerializable("ORDER", (Serializable )data);
							bundle.putDouble("MONEY", ToolUtil.changeDouble(data.get("MONEY")));
							bundle.putDouble("COUPON", 0.00);
							intent.putExtras(bundle);
							startActivityForResult(intent, ORDER_CHANGE);
						}
					});
				}
			});
		}else if(chooseStatus == 2){	//待评价
			getAdapter().setViewListener(new MyCheckOrderAdapter.MyViewListener() {
				@Override
				public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup viewGroup, final int position) {
					view.findViewById(R.id.sureButton).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyCheckOrderQueryActivity.this,CheckOrderCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("CHECKORDERID", ToolUtil.changeString(data.get("CHECKORDERID")));
							intent.putExtras(bundle);
							startActivityForResult(intent, ORDER_CHANGE);
						}
					});
				}
			});
		}else if(chooseStatus == 3){	//已完成
			getAdapter().setViewListener(new MyCheckOrderAdapter.MyViewListener() {
				@Override
				public void callBackViewListener(      Map<String, Object> data, View view, ViewGroup viewGroup, int position) {
					view.findViewById(R.id.sureButton).setVisibility(View.GONE);
				}
			});
		}
		// Ends any pull-refresh state on the list once the new adapter is in place.
		listViews[chooseStatus].onRefreshComplete();//定位到最正常的位置
		listViews[chooseStatus].setOnLoadListener(new MyListView.OnLoadListener() {
			@Override
			public void onLoad() {
				System.out.println("上滑刷新");
				queryData();
			}
		});
		listViews[chooseStatus].setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				System.out.println("下拉刷新");
				// Pull-down restarts the tab: page 1, end flag cleared, and the cache list emptied
				// in place so the reply appends page 1 into it.
				isEnds[chooseStatus] = false;
				pages[chooseStatus] = 1;
				queryDatas.get(chooseStatus).clear();
				queryData();
			}
		});
		listViews[chooseStatus].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				if(!FastDoubleClickUtil.isFastDoubleClick()){
					try{
						Intent intent = new Intent(MyCheckOrderQueryActivity.this,MyCheckOrderDetailActivity.class);
						// The list position is one past the row's index in the cache, so position
						// 1 opens cached row 0.
						intent.putExtra("CHECKORDERID", ToolUtil.changeString(queryDatas.get(chooseStatus).get(positon-1).get("CHECKORDERID")));
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	
	private MyCheckOrderAdapter getAdapter(){
		// The list wraps the set adapter in a HeaderViewListAdapter, so it is unwrapped to reach
		// the adapter built in resetData.
		return (MyCheckOrderAdapter)((HeaderViewListAdapter)listViews[chooseStatus].getAdapter()).getWrappedAdapter();
	}
	
	/**
	 * 取消订单
	 */
	private void cancelOrder(final int position){
		Map<String,String> params = new HashMap<>();
		// The order id is read from tab 0's cache because cancel buttons are wired only on that
		// tab.
		params.put("CHECKORDERID", ToolUtil.changeString(queryDatas.get(0).get(position).get("CHECKORDERID")));
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "cancelOrder", params, new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void callBack(String result) {
				Message msg = Message.obtain(successHandler);
				msg.obj = result;
				msg.arg1 = position;
				cancelSuccessHandler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the pay or comment screen clears every tab's cache, since an order may
		// have moved between statuses.
		if(requestCode == ORDER_CHANGE){
			queryDataStart();
		}
	}
}
