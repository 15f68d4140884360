/*
 * Extends the query flow with a paged list screen that tracks page, isEnd, limitNum and
 * lookPosition. Pulling down resets paging through clearData and queries again. Pulling up queries
 * the next page; once isEnd is set, queryData skips the network and runs successData with an empty
 * string. successData appends the rows, marks the end when fewer than limitNum arrive, advances
 * page, and ends the pull or load animation after one second. It then rebuilds the adapter and
 * scrolls to the first new row.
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
 * 有翻页列表数据查询
 */
public abstract class QueryListPageActivity extends QueryDataActivity {

    protected ArrayList<Map<String,Object>> data = new ArrayList<Map<String,Object>>();//listView数据

    private PullableListView listView;//ListView

    private LinearLayout emptyLayout;

    private TextView emptyView;//列表成功无数据

    private PullToRefreshLayout bigLayout;//大控件

    /**
     * Starts at 1. clearData resets it, and successData increments it whenever the list holds rows
     * after a response.
     */
    protected int page = 1;//当前查询页数

    /**
     * Set when a response brings fewer than limitNum rows, or none at all.
     */
    protected boolean isEnd = false;//是否已加载全部数据

    /**
     * For example, a response of 8 rows leaves isEnd false, while 5 rows set it true.
     */
    protected int limitNum = 8;//每页数据数量

    /**
     * Row that dataChange scrolls to. It is then set to data.size(), so the next page opens at its
     * first new row. For example, after a first page of 8 rows it scrolls to 0 and stores 8; after
     * a second page of 8 it scrolls to 8 and stores 16.
     */
    protected int lookPosition = 0;//当前查询子项

    /**
     * Non-null while a pull-down waits for its finish listener.
     */
    private PullToRefreshLayout refreshLayout = null;

    /**
     * Non-null while a pull-up waits for its finish listener.
     */
    private PullToRefreshLayout loadLayout = null;

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();
        bigLayout = (PullToRefreshLayout) findViewById(R.id.bigLayout);
        listView = (PullableListView) findViewById(R.id.listView);

        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        emptyView = (TextView) findViewById(R.id.emptyView);
    }

    @Override
    protected void bindWidgetListener() {
        super.bindWidgetListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exception is printed if the subclass handler throws or the position is
                // outside data.
                try{
                    //防止按钮重复点击
                    if (isTouchEvent()) {
                        onItemClickListener(view, data.get(position), position);
                    }
                }catch (Exception w){
                    w.printStackTrace();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(isTouchEvent()){
                    onItemLongClickListener(view,data.get(position), position);
                }
                return false;
            }
        });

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
    protected void queryData() {
        // Runs successData with an empty string so the pending load gesture still gets its finish
        // call without a network request.
        if (isEnd) {
            successData("");
        } else {
            super.queryData();
        }
    }

    /**
     * 下拉刷新监听
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // clearData resets the paging state to page 1, not ended, no scroll target, so the
            // query fetches the first page again.
            clearData();
            if (listView.getAdapter() != null)
                getAdapter().notifyDataSetChanged();
            queryData();
        }
    };

    /**
     * 上拉加载监听
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing is cleared here, so the query uses the current page and its rows are
            // appended.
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
        isEnd = false;
        page = 1;
        data.clear();
        lookPosition = 0;
    }

    @Override
    protected void successData(String result) {
        Collection<Map<String, Object>> resultData = ToolUtil.analyseJsonArray(result, getDataKey());
        if (!resultData.isEmpty()) {
            if (resultData.size() < limitNum) {
                isEnd = true;
            } else {
                isEnd = false;
            }
            data.addAll(resultData);
        } else {
            isEnd = true;
        }
        // For example, after a full first page of 8 rows, page becomes 2 for the next load.
        if (!data.isEmpty()) {
            page++;
        }

        if (refreshLayout != null) {
            // The reference is dropped only when the layout reports flag true. Until then,
            // isTouchEvent keeps rejecting clicks.
            refreshLayout.setFinishListener(new PullToRefreshLayout.FinishListener() {
                @Override
                public void finish(boolean flag) {
                    if (flag) {
                        refreshLayout = null;
                    }
                }
            });
            // Ends the pull animation after 1000 ms.
            Handler timerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            };
            timerHandler.sendEmptyMessageDelayed(0, 1000);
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
            // Ends the load animation after 1000 ms.
            Handler timerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A load that reached the end finishes with END instead of SUCCEED.
                    if (isEnd) {
                        loadLayout.loadmoreFinish(PullToRefreshLayout.END);
                    } else {
                        loadLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            };
            timerHandler.sendEmptyMessageDelayed(0, 1000);
        }

        dataChange();
    }

    protected boolean isTouchEvent(){
        // True only when the click is not too fast and neither a refresh nor a load is still
        // pending.
        return !FastDoubleClickUtil.isFastDoubleClick() && loadLayout==null && refreshLayout==null;
    }

    protected void dataChange(){
        MySimpleAdapter adapter = new MySimpleAdapter(this, data, getItemView(), getFrom(), getTo());
        listView.setAdapter(adapter);

        setFormat();
        getAdapter().notifyDataSetChanged();

        // Scrolls before lookPosition advances, so the view lands on the old size, which is the
        // first row of the new page.
        listView.setSelection(lookPosition);
        lookPosition = data.size();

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
            // On empty data, shows the empty layout, then calls emptyNext. Exceptions in this
            // branch, including ones from emptyNext, are only printed.
            try{
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.setText(getEmptyView());

                emptyNext();
            }catch (Exception w){
                w.printStackTrace();
            }
        }else{
            // This branch has no try, so a layout missing emptyLayout throws here. noEmptyNext
            // runs after the list is shown.
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            noEmptyNext();
        }
    }

    protected void noEmptyNext(){
    }

    protected void emptyNext(){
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
