/*
 * Base list fragment for one tab of a multi-tab activity. Subclasses name the web service, method,
 * params and the JSON key of the rows, and supply per-tab item layouts and empty texts indexed by
 * chooseStatus. The tab matching the activity's current choice queries in onStart. The web
 * callback hands the raw result to successHandler, which replaces queryDatas wholesale, rebuilds
 * the adapter in resetData, then runs the setFormat and nextData hooks. Pull-down refresh goes
 * through refreshHandler and queries again. refreshLayout stays non-null until the refresh
 * animation finishes, and isTouchEvent refuses clicks until then.
 */
package com.zalrovex.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyFragmentActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.listView.PullableListView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * MyFragmentActivity 中一个页签的列表页（无翻页）：chooseStatus 为页签序号（0 开始），
 * 也用来选择子项布局 getItemLayouts() 与空提示 getEmptyAlarts()。
 * 每次查询的结果整体替换列表；下拉刷新重新查询。
 */
public abstract class PageFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so a view re-created from the back stack
     * reuses the same tree; widgets and listeners are bound again each time.
     */
    private View mainView;

    private PullToRefreshLayout bigLayout;
    private PullableListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyView;

    /**
     * Backing list given to every MySimpleAdapter built in resetData; it is cleared and refilled
     * in place, never replaced, so the adapter and getData() always see the same object.
     */
    private ArrayList<Map<String, Object>> queryDatas = new ArrayList<Map<String, Object>>();

    protected int chooseStatus = 0;//页签序号

    /**
     * The layout whose pull-down refresh is in progress; set in onRefresh, cleared only when the
     * finish listener reports true, and read by isTouchEvent to block clicks.
     */
    private PullToRefreshLayout refreshLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 重建后恢复的页签只带回 arguments，不再经过 setArguments
        chooseStatus = getArguments().getInt("chooseStatus");
        if (mainView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            mainView = inflater.inflate(getFragmentInflate(), container, false);
        }
        // Widgets must be found before listeners are set, since bindWidgetListener uses bigLayout.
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
        bigLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout = pullToRefreshLayout;
                // The query is started from a separate message on refreshHandler, not inside the
                // layout's callback.
                refreshHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 无翻页：已是全部数据
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.END);
            }
        });
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // MyFragmentActivity 传入页签序号
        chooseStatus = bundle.getInt("chooseStatus");//初始化选项为当前选中项
    }

    @Override
    public void onStart() {
        super.onStart();
        // 只有当前选中的页签在显示时加载，其余页签在被选中时（onPageSelected）加载
        if (chooseStatus == ((MyFragmentActivity) getActivity()).chooseStatus) {//加载数据
            queryDataStart();
        }
    }

    /**
     * 清空后重新查询
     */
    public void queryDataStart() {
        // Clearing and notifying first makes the list show empty while the request runs; before
        // the first result getAdapter() is null, because no adapter is set until resetData.
        queryDatas.clear();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        queryData();
    }

    /**
     * 查询数据
     */
    protected void queryData() {
        // The result string is passed as msg.obj to successHandler, which does all list and view
        // updates.
        WebServiceUtil.callWebService(getActivity(), getService(), getMethod(), getParams(), new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                Message msg = Message.obtain(successHandler);
                msg.obj = result;
                successHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 重新加载数据
     */
    private void resetData() {
        // A new adapter is built for each result with this tab's item layout, so formats and view
        // listeners must be set again afterwards, which is what the setFormat hook is for. With
        // chooseStatus 2, getItemLayouts()[2] is used, so the arrays need an entry for every tab
        // index.
        MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), queryDatas, getItemLayouts()[chooseStatus], getFrom(), getTo());
        listView.setAdapter(adapter);

        setFormat();
        getAdapter().notifyDataSetChanged();

        // An empty result hides the list and shows this tab's text, e.g. getEmptyAlarts()[2] when
        // chooseStatus is 2.
        if (queryDatas.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyView.setText(getEmptyAlarts()[chooseStatus]);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    //**************************************************************************成功回调
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same steps as queryDataStart, reached from pull-down refresh.
            queryDatas.clear();
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            queryData();
        }
    };

    private Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 结果整体替换列表
            queryDatas.clear();
            // msg.obj is turned into a string, and the array under getDataKey() is parsed into row
            // maps.
            queryDatas.addAll(ToolUtil.analyseJsonArray(ToolUtil.changeString(msg.obj), getDataKey()));

            // 1秒后结束下拉刷新；结束动画完成前 isTouchEvent 不响应点击
            if (refreshLayout != null) {
                // refreshLayout is cleared only when flag is true, so a finish reported with false
                // keeps isTouchEvent returning false.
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
                        // refreshLayout is read again when the delayed message runs, not captured
                        // now, so it acts on whatever layout is pending after the 1000 ms.
                        if (refreshLayout != null) {
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
            // resetData runs before nextData so subclasses see the new adapter and rows.
            resetData();
            nextData();
        }
    };

    /**
     * 数据加载完成（列表已重建）之后
     */
    protected void nextData() {
    }

    /**
     * 新建适配器之后设置格式化与子项监听
     */
    protected void setFormat() {
    }

    protected boolean isTouchEvent() {
        // 非快速重复点击，且没有未结束的下拉刷新
        if (FastDoubleClickUtil.isFastDoubleClick() || refreshLayout != null) {
            return false;
        }
        return true;
    }

    /**
     * Null until the first result arrives, because the adapter is only set in resetData.
     */
    protected MySimpleAdapter getAdapter() {
        return (MySimpleAdapter) listView.getAdapter();
    }

    protected ArrayList<Map<String, Object>> getData() {
        return queryDatas;
    }

    /**
     * 页面布局，须包含 bigLayout、listView、emptyLayout、emptyView
     */
    protected int getFragmentInflate() {
        return R.layout.page_fragment;
    }

    protected abstract String getService();

    protected abstract String getMethod();

    protected abstract Map<String, String> getParams();

    /**
     * 结果中列表数据的key
     */
    protected abstract String getDataKey();

    protected abstract String[] getFrom();

    protected abstract int[] getTo();

    /**
     * 各页签的子项布局，按 chooseStatus 取
     */
    protected abstract int[] getItemLayouts();

    /**
     * 各页签的空数据提示，按 chooseStatus 取
     */
    protected abstract String[] getEmptyAlarts();
}
