/*
 * Shows the user's orders for one status as a pull-to-refresh list, loading them in pages from the
 * member web service. Each request goes out through WebServiceUtil, and its callback posts the raw
 * result to successHandler. That handler appends the parsed ORDERS array, advances the page,
 * closes any pending pull gesture after a one-second delay and rebuilds the list through
 * resetData. Pull gestures enter through refreshHandler, which first clears paging state, or
 * through loadHandler, so queryDatas, page, isEnd and lp are shared by every path. chooseStatus
 * selects the server status, the row layout and the empty-list text.
 */
package com.zalrovex.activity.fragment.myOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.myOrder.MainMyOrderFragment;
import com.zalrovex.activity.myOrder.myCheckOrder.CheckOrderCommentActivity;
import com.zalrovex.activity.myOrder.myCheckOrder.MyCheckOrderDetailActivity;
import com.zalrovex.adapter.MyCheckOrderAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.listView.PullableListView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyOrderPageFragment extends Fragment {

    private View mainView;

    private PullToRefreshLayout bigLayout;
    private PullableListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyView;

    /**
     * Holds every page of orders received since the last clear; whether it is empty decides in
     * chooseItem if a request is needed at all.
     */
    private ArrayList<Map<String, Object>> queryDatas = new ArrayList<>();
    /**
     * Next page number sent as pageNumber; it starts at 1 and is incremented only when a response
     * carries at least one order.
     */
    private int page = 1;
    /**
     * Set once a response brings fewer than limit orders, e.g. 5 rows with limit 8; while it is
     * set, queryData sends no request.
     */
    private boolean isEnd = false;
    private int limit = 8;
    /**
     * Scroll position restored on rebuild: resetData selects lp and then stores the list size, so
     * after a second page of 8 the list lands on row 8, the first new row.
     */
    private int lp = 0;

    /**
     * Row layout per status, indexed by chooseStatus; the third layout appears twice.
     */
    private int[] mResources = new int[]{R.layout.my_check_order_query_item01, R.layout.my_check_order_query_item02, R.layout.my_check_order_query_item03, R.layout.my_check_order_query_item03};

    private int chooseStatus = 1;

    /**
     * Request code used when the comment screen is opened from a status-2 row.
     */
    private int ORDER_CHANGE = 100;//订单更改

    /**
     * Empty-list message per status, indexed the same way as mResources.
     */
    private String[] emptyStr = new String[]{"没有已创建的订单", "没有已付款的订单", "没有已完成的订单", "没有已评价的订单"};

    public static MyOrderPageFragment newInstance() {
        return new MyOrderPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so only the first call inflates and later calls
        // reuse the same widgets.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.my_order_page_fragment, container, false);
        } else if (mainView.getParent() != null) {
            // A view kept from before the orders tab was built again still sits in its old wrapper.
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
        // Lookups and the listener are bound on every call so the fields always point into the
        // view being returned.
        bindWidgetId();
        bindWidgetListener();
        return mainView;
    }


    private void bindWidgetId() {
        bigLayout = (PullToRefreshLayout) mainView.findViewById(R.id.bigLayout);
        listView = (PullableListView) mainView.findViewById(R.id.listView);
        emptyLayout = (LinearLayout) mainView.findViewById(R.id.emptyLayout);
        emptyView = (TextView) mainView.findViewById(R.id.emptyView);
    }

    private void bindWidgetListener() {
        // Both gestures only remember their layout and post to a handler; while a layout is
        // remembered, isTouchEvent refuses clicks.
        bigLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout = pullToRefreshLayout;
                refreshHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadLayout = pullToRefreshLayout;
                loadHandler.sendEmptyMessage(0);
            }
        });
    }


    @Override
    public void setArguments(Bundle bundle) {
        // The tab index from the bundle is shifted by one, so tab 0 queries status 1. Because
        // chooseStatus also indexes mResources and emptyStr, tab 3 would give 4 and fall outside
        // both arrays. The bundle is kept as the arguments, so a restored page reads it again in
        // onCreate.
        super.setArguments(bundle);
        chooseStatus = bundle.getInt("chooseStatus") + 1;//初始化选项为当前选中项
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the fragment whose shifted index matches the orders tab's current page (also shifted
        // by one) loads on start, so hidden pages send no request.
        if (chooseStatus == ((MainMyOrderFragment) getParentFragment()).chooseStatus + 1) {//加载数据
            queryDataStart();
        }
    }

    /**
     * Discards loaded pages and starts over from page 1; notifying the old adapter first keeps it
     * from showing rows that were just cleared.
     */
    public void queryDataStart() {
        clear();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        chooseItem(chooseStatus);
    }

    /**
     * Resets paging to its starting state; the list still reads queryDatas, so callers notify the
     * adapter afterwards.
     */
    protected void clear() {
        queryDatas.clear();
        page = 1;
        isEnd = false;
        lp = 0;
    }

    private void chooseItem(int position) {
        chooseStatus = position;
        // With rows already loaded the list is only rebuilt; with none a request is sent.
        if (!queryDatas.isEmpty()) {//非第一次加载不发请求
            resetData();
        } else {
            queryData();
        }
    }

    /**
     * 查询用户的订单
     */
    private void queryData() {
        // Once the end is reached no request is sent, but successHandler still runs so a pending
        // pull gesture gets closed and the list is rebuilt.
        if (isEnd) {
            successHandler.sendEmptyMessage(0);
        } else {
            Map<String, String> params = new HashMap<>();
            // Status, 1-based page number and page size are all sent as strings.
            params.put("STATUS", ToolUtil.changeString(chooseStatus));
            params.put("pageNumber", ToolUtil.changeString(page));
            params.put("pagelimit", ToolUtil.changeString(limit));
            System.out.println("加载个数：" + limit);
            // The callback only forwards the raw result, so parsing and list updates happen in
            // successHandler on the thread that created it.
            WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE, "queryOrders", params, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void callBack(String result) {
                    Message msg = Message.obtain(successHandler);
                    msg.obj = result;
                    successHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 重新加载数据
     */
    private void resetData() {
        // A new adapter is set on every rebuild, which resets the scroll; lp is what brings the
        // position back.
        MyCheckOrderAdapter adapter = new MyCheckOrderAdapter(getActivity(), queryDatas, mResources[chooseStatus]);
        listView.setAdapter(adapter);
        if (queryDatas.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyView.setText(emptyStr[chooseStatus]);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            listView.setSelection(lp);
            lp = queryDatas.size();
            // Status-2 rows get a button that opens the comment screen for the row's CHECKORDERID
            // and expects a result under ORDER_CHANGE; status-3 rows hide that button and show
            // textItem instead.
            if (chooseStatus == 2) {
                getAdapter().setViewListener(new MyCheckOrderAdapter.MyViewListener() {
                    @Override
                    public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup parent, int position) {
                        view.findViewById(R.id.sureButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTouchEvent()) {
                                    Intent intent = new Intent(getActivity(), CheckOrderCommentActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("CHECKORDERID", ToolUtil.changeString(data.get("CHECKORDERID")));
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, ORDER_CHANGE);
                                }
                            }
                        });
                    }
                });
            } else if (chooseStatus == 3) {
                getAdapter().setViewListener(new MyCheckOrderAdapter.MyViewListener() {
                    @Override
                    public void callBackViewListener(Map<String, Object> data, View view, ViewGroup parent, int position) {
                        view.findViewById(R.id.sureButton).setVisibility(View.GONE);
                        view.findViewById(R.id.textItem).setVisibility(View.VISIBLE);
                    }
                });
            }
            // Tapping a row opens its detail screen with the row's CHECKORDERID, unless a gesture
            // is pending or the tap is a fast double click.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isTouchEvent()) {
                        try {
                            Intent intent = new Intent(getActivity(), MyCheckOrderDetailActivity.class);
                            intent.putExtra("CHECKORDERID", ToolUtil.changeString(queryDatas.get(position).get("CHECKORDERID")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the list's current adapter, which is null before the first resetData.
     */
    private MyCheckOrderAdapter getAdapter() {
        return (MyCheckOrderAdapter) listView.getAdapter();
    }


    /**
     * 取消订单
     */
    private void cancelOrder(final int position) {
        // Asks the server to cancel the order at position; the position travels in arg1 so
        // cancelSuccessHandler can drop the same row.
        Map<String, String> params = new HashMap<>();
        params.put("CHECKORDERID", ToolUtil.changeString(queryDatas.get(position).get("CHECKORDERID")));
        WebServiceUtil.callWebService(getActivity(), Services.MEMBER_SERVICE, "cancelOrder", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                Message msg = Message.obtain(successHandler);
                msg.obj = result;
                msg.arg1 = position;
                cancelSuccessHandler.sendMessage(msg);
            }
        });
    }

    private Handler cancelSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultStr = ToolUtil.changeString(msg.obj);
            // The row is removed only when the result's content equals "s"; any other result
            // leaves the list unchanged and shows nothing.
            if (StringUtil.getContent(resultStr).equals("s")) {
                queryDatas.remove(msg.arg1);
                ToolUtil.ToastMessage("取消订单成功", ToolUtil.RIGHT);
                getAdapter().notifyDataSetChanged();
            }
        }
    };

    //**************************************************************************成功回调
    private PullToRefreshLayout refreshLayout = null;
    private PullToRefreshLayout loadLayout = null;

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A refresh restarts from page 1 and requests it with an emptied list.
            clear();
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            if (listView.getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            queryData();
        }
    };

    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Load-more keeps the loaded pages and requests the current page number, which
            // successHandler has already advanced.
            if (listView.getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            queryData();
        }
    };

    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Rows are read from the ORDERS array of the raw result.
            ArrayList<Map<String, Object>> data = ToolUtil.analyseJsonArray(ToolUtil.changeString(msg.obj), "ORDERS");
            if (data.isEmpty()) {
                isEnd = true;
            } else {
                // A full page means more may follow, so isEnd is cleared; a short page marks the
                // end.
                if (data.size() < limit) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
                queryDatas.addAll(data);
                page++;
            }

            // The finish listener clears refreshLayout once the layout reports completion, which
            // lets isTouchEvent accept clicks again; the finish call itself runs one second later.
            if (refreshLayout != null) {
                refreshLayout.setFinishListener(new PullToRefreshLayout.FinishListener() {
                    @Override
                    public void finish(boolean flag) {
                        if (flag) {
                            refreshLayout = null;
                        }
                    }
                });
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // refreshLayout is checked again because it may have been cleared during
                        // the delay.
                        if (refreshLayout != null) {
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
            if (loadLayout != null) {
                loadLayout.setFinishListener(new PullToRefreshLayout.FinishListener() {
                    @Override
                    public void finish(boolean flag) {
                        if (flag) {
                            loadLayout = null;
                        }
                    }
                });
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isEnd) {
                            // END is passed once the end of the list has been reached, SUCCEED
                            // otherwise.
                            loadLayout.loadmoreFinish(PullToRefreshLayout.END);
                        } else {
                            loadLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
            // The list is rebuilt after every response, including the pass made when isEnd is
            // already set.
            resetData();
        }
    };

    /**
     * A click counts only when it is not a fast double click and no refresh or load-more is
     * pending.
     */
    protected boolean isTouchEvent() {
        if (FastDoubleClickUtil.isFastDoubleClick() || loadLayout != null || refreshLayout != null) {
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab index is read again from the arguments and shifted by one, so a recreated
        // fragment gets the same status as one set up through setArguments.
        chooseStatus = getArguments().getInt("chooseStatus") + 1;
    }
}
