/*
 * Extends the query flow with a list screen that has no paging. Pulling down clears the list and
 * calls queryData. Each response replaces data with the JSON array found under getDataKey and
 * installs a fresh MySimpleAdapter. One second later the pull animation is ended, and the view
 * switches between the list and the empty-state layout. onStartQuery runs once all listeners are
 * set and is the hook where a subclass starts the first load.
 */
package com.zalrovex.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.listView.PullableListView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 无翻页列表数据查询
 */
public abstract class QueryListDataActivity extends QueryDataActivity {

    /**
     * Backs every adapter created in dataChange. The same list instance is kept, and only its
     * contents change.
     */
    protected ArrayList<Map<String,Object>> data = new ArrayList<Map<String,Object>>();//listView数据

    private PullableListView listView;//ListView

    private LinearLayout emptyLayout;

    private TextView emptyView;//列表成功无数据

    private PullToRefreshLayout bigLayout;//大控件

    /**
     * Non-null only from a pull-down until its delayed finish; dataChange uses it to decide
     * whether a refresh needs ending.
     */
    private PullToRefreshLayout refreshLayout = null;

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();
        bigLayout = (PullToRefreshLayout) findViewById(R.id.bigLayout);
        listView = (PullableListView) findViewById(R.id.listView);

        emptyLayout = (LinearLayout)findViewById(R.id.emptyLayout);
        emptyView = (TextView) findViewById(R.id.emptyView);
    }

    @Override
    protected void bindWidgetListener() {
        super.bindWidgetListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //防止按钮重复点击
                if (!FastDoubleClickUtil.isFastDoubleClick()) {
                    // Repeated clicks that FastDoubleClickUtil reports as too fast are ignored.
                    onItemClickListener(view, data.get(position), position);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onItemLongClickListener(view, data.get(position), position);
                // Reports the long click as not consumed.
                return false;
            }
        });

        bigLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout = pullToRefreshLayout;
                // The reload is posted to a handler, so it runs on a later pass of the main loop
                // instead of inside the layout's callback.
                refreshHandler.sendEmptyMessage(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        onStartQuery();
    }

    /**
     * 开始查询方法
     */
    protected void onStartQuery(){
    }

    /**
     * 下拉刷新监听
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing and notifying the current adapter before the new query empties the list
            // while the request is pending.
            data.clear();
            if (listView.getAdapter() != null)
                getAdapter().notifyDataSetChanged();
            queryData();
        }
    };

    /**
     * 子项点击
     * @param view
     * @param value
     * @param position
     */
    protected void onItemClickListener(View view, Map<String, Object> value, int position){}

    /**
     * 子项长按点击事件
     * @param view
     * @param position
     */
    protected void onItemLongClickListener(View view, Map<String, Object> value, int position){}

    /**
     * 获取数据
     * @return
     */
    protected ArrayList<Map<String, Object>> getData(){
        return data;
    }

    /**
     * 清空数据
     */
    protected void clearData(){
        data.clear();
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void successData(String result) {
        // Each response replaces the list instead of appending to it.
        clearData();
        Collection<Map<String, Object>> resultData = ToolUtil.analyseJsonArray(result, getDataKey());
        try {
            // If analyseJsonArray returns null, the resulting exception is only printed here and
            // dataChange is skipped.
            if(!resultData.isEmpty()) {
                data.addAll(resultData);
            }
            dataChange();
        }catch (Exception w){
            w.printStackTrace();
        }
    }

    protected void dataChange(){
        if(refreshLayout!=null){
            // Ends the pull animation after 1000 ms, then drops the reference so later updates do
            // not try to finish it again.
            Handler timerHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    refreshLayout = null;
                }
            };
            timerHandler.sendEmptyMessageDelayed(0,1000);
        }

        // A new adapter is built on every update, so setFormat must configure the current one
        // through getAdapter.
        MySimpleAdapter adapter = new MySimpleAdapter(this, data, getItemView(), getFrom(), getTo());
        listView.setAdapter(adapter);

        setFormat();

        getAdapter().notifyDataSetChanged();

        successResetData();
    }

    protected void setFormat() {}

    /**
     * 获取数据调用格式化的ConvertView
     * @return
     */
    protected MySimpleAdapter getAdapter() {
        return (MySimpleAdapter) listView.getAdapter();
    }

    /**
     * 成功数据列表刷新
     */
    protected void successResetData(){
        //空提示
        if(getData().isEmpty()){
            try{
                // Hides the list and shows the empty layout with getEmptyView, which defaults to
                // an empty string. The try blocks print, rather than throw, the exception raised
                // when the layout lacks emptyLayout or emptyView.
                listView.setVisibility(View.GONE);
                findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
                emptyView.setText(getEmptyView());
            }catch (Exception w){
                w.printStackTrace();
            }
        }else{
            listView.setVisibility(View.VISIBLE);
            try{
                findViewById(R.id.emptyLayout).setVisibility(View.GONE);
            }catch (Exception w){
                w.printStackTrace();
            }
        }
    }

    protected String getEmptyView(){
        return "";
    }

    /**
     * 获取导入的key
     * @return
     */
    protected abstract String getDataKey();

    protected abstract String[] getFrom();

    protected abstract int getItemView();

    protected abstract int[] getTo();
}
