/*
 * Shows a paged list of orders fetched from the member web service with STATUS "1", and returns
 * the tapped order's CHECKORDERID to the caller as "orderCode" with result code 1. Pull-down and
 * pull-up gestures post to refreshHandler and loadHandler, and both call queryData. The web
 * callback passes the raw result to successHandler, which appends rows, advances page, finishes
 * the gesture and rebuilds the list through resetData. queryDatas, page, isEnd and lp are shared
 * by all these handlers.
 */
package com.zalrovex.activity.myOrder.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.adapter.MyCheckOrderAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.listView.PullableListView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderChooseActivity extends MyActivity {

	/***
	 * 刷新区域
	 */
	private PullToRefreshLayout bigLayout;
	// 列表区域
	private PullableListView listView;
	// 无状态的布局
	private LinearLayout emptyLayout;
	// 空布局提示信息
	private TextView emptyView;
	// 列表数据源
	private ArrayList<Map<String, Object>> queryDatas = new ArrayList<Map<String, Object>>();
	// 当前的页码
	private int page = 1;
	// 当前的加载是否结束
	private boolean isEnd = false;
	// 获取多少条数据
	private int limit = 8;
	// 滑动位置
	private int lp = 0;
	// 空布局显示提示信息
	private String emptyStr = "没有已付款的订单";

	@Override
	protected int getContentView() {
		return R.layout.order_choose_activity;
	}

	@Override
	protected void bindWidgetId() {
		bigLayout = (PullToRefreshLayout) findViewById(R.id.bigLayout);
		listView = (PullableListView) findViewById(R.id.listView);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		emptyView = (TextView) findViewById(R.id.emptyView);
	}

	@Override
	protected void bindWidgetListener() {
		// 初始化标题
		setHeadTitle("订单列表");
		// 设置刷新
		bigLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				refreshLayout = pullToRefreshLayout;
				// Keeping the layout lets successHandler know a refresh is pending and finish it
				// once the response arrives.
				refreshHandler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				loadLayout = pullToRefreshLayout;
				// Only one load-more layout is tracked at a time; successHandler clears it after
				// finishing it.
				loadHandler.sendEmptyMessage(0);

			}
		});
		// Initial load of page 1 when the screen opens.
		queryDataStart();
	}

	/**
	 * 开始查询数据
	 */
	private void queryDataStart() {
		queryDatas.clear();
		page = 1;
		isEnd = false;
		queryData();
	}

	/**
	 * 查询数据
	 */
	private void queryData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("STATUS", "1");

		// page starts at 1 and grows only after a non-empty response, so after two non-empty pages
		// the next request asks for page 3.
		params.put("pageNumber", ToolUtil.changeString(page));
		params.put("pagelimit", ToolUtil.changeString(limit));
		System.out.println("加载个数：" + limit);
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
				"queryOrders", params,

				new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						// 请求成功的时候
						Message msg = Message.obtain(successHandler);
						msg.obj = result;
						// Posting through successHandler moves parsing and view updates off the
						// callback and onto the thread that created the handler.
						successHandler.sendMessage(msg);

					}

				});

	}

	/***
	 * 设置刷新逻辑
	 */
	private PullToRefreshLayout refreshLayout = null;
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A refresh discards the rows already shown and rewinds the page and scroll position,
			// so the list is rebuilt from page 1.
			queryDatas.clear();
			page = 1;
			lp = 0;
			if (listView.getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
			queryData();
		}
	};

	private PullToRefreshLayout loadLayout = null;
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (listView.getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
			queryData();
		}
	};

	/**
	 * 请求数据成功的内容
	 */
	private Handler successHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 数据请求成功之后
			ArrayList<Map<String, Object>> data = ToolUtil.analyseJsonArray(
					ToolUtil.changeString(msg.obj), "ORDERS");
			// An empty page marks the end, which later selects END rather than SUCCEED for the
			// load-more finish.
			if (data.isEmpty()) {
				isEnd = true;
			} else {
				isEnd = false;
			}
			queryDatas.addAll(data);
			// Because page is not advanced on an empty result, a further load-more asks for the
			// same page again.
			if (!data.isEmpty()) {
				page++;
			}

			// 刷新时的处理
			if (refreshLayout != null) {
				// The one-second delay keeps the refresh indicator visible briefly before it is
				// finished and cleared.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						refreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
						refreshLayout = null;
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}

			// 加载时候
			if (loadLayout != null) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// END is passed when the last page came back empty, SUCCEED otherwise; the
						// layout is cleared so the next response does not finish it twice.
						if (isEnd) {
							loadLayout
									.loadmoreFinish(PullToRefreshLayout.END);
						} else {
							loadLayout
									.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						loadLayout = null;
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}
			// The list is rebuilt after every response, whether or not any rows came back.
			resetData();
		}
	};

	/**
	 * 重置数据列表
	 */
	private void resetData() {
		// A new adapter is built over the same shared list on each response.
		MyCheckOrderAdapter adapter = new MyCheckOrderAdapter(this, queryDatas,
				R.layout.order_choose_item);
		listView.setAdapter(adapter);
		// 判断是否为空
		if (queryDatas.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyView.setText(emptyStr);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			// lp is the row count before this page was added, so the view jumps to the first new
			// row. For example, after 8 rows, the next page scrolls to index 8.
			listView.setSelection(lp);
			lp = queryDatas.size();
			// 点击事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int location, long arg3) {
					// Repeated quick taps are ignored, so the result is set and the screen closed
					// at most once per burst.
					if (!FastDoubleClickUtil.isFastDoubleClick()) {
						((ImageView) view.findViewById(R.id.checkStatus))
								.setImageResource(R.drawable.checkbox_green_choose_icon);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("orderCode", ToolUtil
								.changeString(queryDatas.get(location).get(
										"CHECKORDERID")));
						intent.putExtras(bundle);
						setResult(1, intent);
						OrderChooseActivity.this.finish();
					}
				}
			});
		}
	}

	/**
	 * 获取适配器
	 */
	private MyCheckOrderAdapter getAdapter() {
		// The cast relies on resetData having set a MyCheckOrderAdapter; callers check for a null
		// adapter first.
		return (MyCheckOrderAdapter) listView.getAdapter();
	}
}
