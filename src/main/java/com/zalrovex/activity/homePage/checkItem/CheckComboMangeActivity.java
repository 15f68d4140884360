/*
 * Shows two lists of check-up combos from the shop web service: time-limited ones with live
 * countdowns, and ordinary ones. onStart and pull-to-refresh call queryCombos, whose reply is
 * passed through combosHandler to resetCombosData; that method swaps in the LIMIT and COMBOITEMS
 * lists and builds one adapter per list. Each limited item still before its ENDTIME gets a Timer
 * whose MyTimerTask posts the remaining time to refreshTimeHandler about once a second. When a
 * countdown runs out, it posts to refreshHandler, which cancels every timer in the shared
 * limitTimers list and queries again; onPause also empties that list. A buy tap leads, sometimes
 * through a server check, to a year-card or order screen.
 */
package com.zalrovex.activity.homePage.checkItem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.activity.myOrder.order.OrderCreateNewActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.listView.MListView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CheckComboMangeActivity extends MyActivity {
    private PullToRefreshLayout bigLayout;
    private MListView limitListView,comboListView;
    private LinearLayout limitLayout,comboLayout,emptyLayout;
    /**
     * Both lists are replaced as whole objects by resetCombosData, so an index here is also the
     * row index in the matching list view and the position handed to timers.
     */
    private ArrayList<Map<String,Object>> combosList=new ArrayList<>();
    private ArrayList<Map<String,Object>> limitList=new ArrayList<>();
    /**
     * Runs when a pull-to-refresh fires or a countdown reaches zero. Timer threads cannot touch
     * views, so they post here, and the Handler made during construction delivers on the main
     * thread.
     */
    private Handler refreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            combosList.clear();
            // Old timers must stop before the reload, or they would keep writing countdown text
            // into rows that now show new data.
            for (Timer item:limitTimers) {
                item.cancel();
            }
            limitTimers.clear();
            queryCombos();
        }
    };
    /**
     * Receives the raw web-service reply from queryCombos so the views are rebuilt on this
     * Handler's thread, whatever thread the callback arrived on.
     */
    private Handler combosHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultStr = ToolUtil.changeString(msg.obj);
            combosList.clear();
            resetCombosData(resultStr);
        }
    };
    @Override
    protected int getContentView() {
        return R.layout.check_combo_manage_activity;
    }

    @Override
    protected void bindWidgetId() {
        bigLayout = (PullToRefreshLayout) findViewById(R.id.bigLayout);
        limitListView = (MListView) findViewById(R.id.listView00);
        comboListView = (MListView) findViewById(R.id.listView01);
        limitLayout = (LinearLayout) findViewById(R.id.limitLayout);
        comboLayout = (LinearLayout) findViewById(R.id.comboLayout);
        emptyLayout= (LinearLayout) findViewById(R.id.emptyLayout);
    }

    @Override
    protected void bindWidgetListener() {
        setHeadTitle("体检项目");
        bigLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Starts the reload at once; the spinner below is not tied to when the reply
                // arrives.
                refreshHandler.sendEmptyMessage(0);

                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                // The refresh indicator is closed as SUCCEED after a fixed 4000 ms, whether or not
                // the query has finished.
                handler.sendEmptyMessageDelayed(0, 1000 * 4);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
    }

    /**
     * Queries on every start, so coming back from a detail or purchase screen reloads the lists;
     * the timers stopped in onPause are recreated here.
     */
    public void onStart() {
        super.onStart();
        queryCombos();
    }

    private void queryCombos(){
        WebServiceUtil.callWebService(this, Services.SHOP_SERVICE, "getShopComboItemsNew", new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                Message msg=Message.obtain(combosHandler);
                msg.obj=result;
                combosHandler.sendMessage(msg);
            }
        });
    }
    // 重置套餐数据
    private void resetCombosData(String resultStr) {
        // An empty map, from an empty or unparsable reply, takes the else branch and only shows
        // emptyLayout.
        Map<String, Object> data = ToolUtil.analyseJsonToMap(resultStr);
        if (!data.isEmpty()){
            emptyLayout.setVisibility(View.GONE);
            // These casts replace the field references, not their contents, so adapters built
            // earlier keep their old list objects.
            limitList = (ArrayList<Map<String, Object>>) data.get("LIMIT");
            combosList = (ArrayList<Map<String, Object>>) data.get("COMBOITEMS");
            if (limitList != null && !limitList.isEmpty()) { // 限量的商品
                limitLayout.setVisibility(View.VISIBLE);
                setLimitListData(ToolUtil.changeString(data.get("NOWDATE")));
            } else
                limitLayout.setVisibility(View.GONE);
            if (combosList != null && !combosList.isEmpty()) { // 普通的商品
                comboLayout.setVisibility(View.VISIBLE);
                setComboListData();
            } else
                comboLayout.setVisibility(View.GONE);
        } else {
            // The limit and combo sections keep whatever visibility they had from the last
            // successful load.
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the limited list in two passes: first it writes WAITTIME and PASTTIME into each dated
     * item, then, after the adapter is set, it starts a countdown timer for each item still
     * running. NOWDATE is the server's clock, so countdowns do not depend on the device time.
     */
    private void setLimitListData(String NOWDATE) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = null,limitDate;
        try {
            nowDate = formatDate.parse(NOWDATE);
            int position=0;
            // position mirrors the loop index, so limitList.get(position) is the same map as item.
            for (Map<String, Object> item : limitList) {
                if (ToolUtil.changeBoolean(item.get("ISLIMITDATE"))) {
                    limitDate=formatDate.parse(ToolUtil.changeString(item.get("ENDTIME")));
                    // Worked example: ENDTIME 90061000 ms after NOWDATE gives WAITTIME
                    // "1天01时01分01秒" and PASTTIME false; an ENDTIME equal to or before NOWDATE
                    // gives the expired text and PASTTIME true.
                    if (limitDate.getTime()-nowDate.getTime() <= 0) {
                        limitList.get(position).put("WAITTIME", "已过期");
                        limitList.get(position).put("PASTTIME", true);
                    } else {
                        limitList.get(position).put("WAITTIME", getWaitTime(limitDate.getTime()-nowDate.getTime()));
                        limitList.get(position).put("PASTTIME", false);
                    }
                }
                position++;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Keys bind pairwise, by position, to the view ids; for example, SELLNUM fills lastNum and
        // PERSONBUYNUM fills personBuyNum.
        MySimpleAdapter adapter = new MySimpleAdapter(this, limitList, R.layout.combos_limit_list_item, new String[]{
                "COMBONAME", "CHECKITEMS", "CHECKFEE", "DISCOUNT", "CHECKITEMPICTURE", "WAITTIME","NEWINTERVAL","USENUM","PERSONBUYNUM","SELLNUM"}, new int[]{
                R.id.comboName, R.id.comboDetail, R.id.oldPrice, R.id.itemPrice, R.id.imageIcon, R.id.limitView,R.id.limitDate,R.id.canUseNum,R.id.personBuyNum,R.id.lastNum}, new MySimpleAdapter.MyViewListener() {
            @Override
            public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup parent, int position) {
                Button buyButton = (Button) view.findViewById(R.id.sureButton);
                // Grey marks an expired offer and red a live one, but the click listener below is
                // attached either way.
                boolean isPastTime=ToolUtil.changeBoolean(data.get("PASTTIME"));
                if (isPastTime) // 已经失效了
                    buyButton.setBackgroundResource(R.drawable.shape_rect_corner_grey);
                else
                    buyButton.setBackgroundResource(R.drawable.shape_rect_corner_red);

                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast double-click check stops one tap from starting two server
                        // checks or two screens.
                        if (!FastDoubleClickUtil.isFastDoubleClick()) {
                            if (LoginUserInfo.getInstance().isLogin()) {// 已登录
                                isCanBuy(data);
                            } else
                                ToolUtil.toLoginHandler.sendEmptyMessage(0);
                        }
                    }
                });
                LinearLayout progressLayout=(LinearLayout)view.findViewById(R.id.progressLayout);

                // A negative TOTAL hides the sales progress bar; otherwise the bar runs from 0 to
                // TOTAL, filled up to SELLNUM.
                if (ToolUtil.changeInteger(data.get("TOTAL"))<0)
                    progressLayout.setVisibility(View.GONE);
                else {
                    progressLayout.setVisibility(View.VISIBLE);
                    ProgressBar totalBar= (ProgressBar) view.findViewById(R.id.totalNum);
                    totalBar.setMax(ToolUtil.changeInteger(data.get("TOTAL")));
                    totalBar.setProgress(ToolUtil.changeInteger(data.get("SELLNUM")));
                }
                // When DISCOUNT equals CHECKFEE there is no cut price, so the struck-out original
                // price block is hidden.
                if (ToolUtil.changeDouble(data.get("DISCOUNT")) == ToolUtil.changeDouble(data.get("CHECKFEE")))
                    view.findViewById(R.id.oldLayout).setVisibility(View.GONE);
            }
        });

        adapter.setFormat(R.id.itemPrice, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                // Chooses the label by comparing the shown price with CHECKFEE: equal prices get
                // the jiage_str prefix and different ones the tehuijia_str prefix, followed by the
                // currency sign and the value.
                return ToolUtil.changeDouble(result) == ToolUtil.changeDouble(data.get("CHECKFEE")) ? getResources().getString(R.string.jiage_str) + getResources().getString(R.string.renminbi) + (result == null ? "" : result) : getResources().getString(R.string.tehuijia_str) + getResources().getString(R.string.renminbi) + (result == null ? "" : result);
            }
        });
        adapter.setFormat(R.id.oldPrice, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return getResources().getString(R.string.renminbi) + (result == null ? "" : result);
            }
        });
        adapter.setFormat(R.id.limitDate, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return result != null ?  result + "天" : "";
            }
        });

        adapter.setFormat(R.id.canUseNum, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return result != null ?  result + "次" : "";
            }
        });

        adapter.setFormat(R.id.lastNum, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                // result is SELLNUM, and the text shows what is left of TOTAL; for example, TOTAL
                // 100 and SELLNUM 30 give "仅剩70张".
                return result != null ?  "仅剩"+ (ToolUtil.changeInteger(data.get("TOTAL"))-ToolUtil.changeInteger(result)) + "张" : "";
            }
        });


        adapter.setFormat(R.id.personBuyNum, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                // A missing or negative per-user limit leaves the text empty.
                return result != null && ToolUtil.changeInteger(result)>=0 ?  "(每个用户最多购买 "+result + " 张)" : "";
            }
        });

        limitListView.setAdapter(adapter);

        try {
            int position=0;
            // Second pass; it runs after setAdapter so the rows exist for refreshTimeHandler, and
            // it passes each item's list index as the timer position.
            for (Map<String, Object> item : limitList) {
                // A NOWDATE that did not parse leaves nowDate null: no countdowns then.
                if (nowDate != null && ToolUtil.changeBoolean(item.get("ISLIMITDATE"))) {
                    limitDate=formatDate.parse(ToolUtil.changeString(item.get("ENDTIME")));
                    // current is the milliseconds left at load time and is the starting value the
                    // timer counts down from.
                    long current=limitDate.getTime() - nowDate.getTime();
                    if (current>0)// 大于0才走倒计时
                        timeRefresh(current, position);
                }
                position++;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        limitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                if (!FastDoubleClickUtil.isFastDoubleClick()) {
                    Intent intent = new Intent(CheckComboMangeActivity.this, CheckComboDetailNewActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole item map goes to the detail screen, with ISLIMIT true marking it
                    // as a limited offer.
                    bundle.putSerializable("COMBO", (Serializable) limitList.get(position));
                    bundle.putBoolean("ISLIMIT", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    // 判断是否有限购
    private void isCanBuy(final Map<String, Object> data){
        // Asks the shop service whether this COMBOTYPE may still be bought before moving to
        // purchase; used only by the limited list.
        Map<String, String> params = new HashMap<>();
        params.put("COMBOTYPE", ToolUtil.changeString(data.get("COMBOTYPE")));
        WebServiceUtil.callWebService(this, Services.SHOP_SERVICE, "isCanBuyComboItems", params, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(String result) {
                // Only a result of "1" with content "s" goes on to toBuy; any other reply leaves
                // the screen as it is and shows nothing.
                if (StringUtil.getResult(result).equals("1")&& StringUtil.getContent(result).equals("s")){ // 允许购买
                    toBuy(data);
                }
            }
        });
    }

    /**
     * Chooses the purchase screen from COMBOTYPE and passes the combo map along with an ISCOMBO
     * flag.
     */
    private void toBuy(Map<String, Object> data){
        // COMBOTYPE为0时是年卡类型
        if (ToolUtil.changeInteger(data.get("COMBOTYPE"))==0) {
            Intent intent = new Intent(this, MyYearCardAddNewActivity.class);
            Bundle bundle = new Bundle();
            // ISCOMBO is false on the year-card path and true on the order path, matching the
            // COMBOTYPE branch.
            bundle.putBoolean("ISCOMBO", false);
            bundle.putSerializable("COMBO", (Serializable) data);
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, OrderCreateNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ISCOMBO", true);
            bundle.putSerializable("COMBO", (Serializable) data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Builds the ordinary combo list in the same way as the limited one, but with no countdowns,
     * progress bar or stock text.
     */
    private void setComboListData() {
        // 设置listview
        MySimpleAdapter adapter = new MySimpleAdapter(this, combosList, R.layout.main_home_page_combos_item, new String[]{
                "COMBONAME", "CHECKITEMS", "CHECKFEE", "DISCOUNT", "CHECKITEMPICTURE", "WAITTIME","NEWINTERVAL","USENUM"}, new int[]{
                R.id.comboName, R.id.comboDetail, R.id.oldPrice, R.id.itemPrice, R.id.imageIcon, R.id.limitView,R.id.limitDate,R.id.canUseNum}, new MySimpleAdapter.MyViewListener() {
            @Override
            public void callBackViewListener(final Map<String, Object> data, View view, ViewGroup parent, int position) {
                Button buyButton = (Button) view.findViewById(R.id.sureButton);
                // The button text is set on every bind, because this row layout is shared with the
                // home page.
                buyButton.setText("立即购买");
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!FastDoubleClickUtil.isFastDoubleClick()) {
                            if (LoginUserInfo.getInstance().isLogin()) {// 已登录
                                // Ordinary combos go straight to toBuy without the isCanBuy server
                                // check that limited ones need.
                                toBuy(data);
                            } else
                                ToolUtil.toLoginHandler.sendEmptyMessage(0);
                        }
                    }
                });
                if (ToolUtil.changeDouble(data.get("DISCOUNT")) == ToolUtil.changeDouble(data.get("CHECKFEE")))
                    view.findViewById(R.id.oldLayout).setVisibility(View.GONE);
            }
        });

        adapter.setFormat(R.id.itemPrice, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return ToolUtil.changeDouble(result) == ToolUtil.changeDouble(data.get("CHECKFEE")) ? getResources().getString(R.string.jiage_str) + getResources().getString(R.string.renminbi) + (result == null ? "" : result) : getResources().getString(R.string.tehuijia_str) + getResources().getString(R.string.renminbi) + (result == null ? "" : result);
            }
        });
        adapter.setFormat(R.id.oldPrice, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return getResources().getString(R.string.renminbi) + (result == null ? "" : result);
            }
        });
        adapter.setFormat(R.id.limitDate, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return result != null ?  result + "天" : "";
            }
        });

        adapter.setFormat(R.id.canUseNum, new MySimpleAdapter.FormatCallBack() {
            @Override
            public String Format(Map<String, Object> data, Object result) {
                return result != null ?  result + "次" : "";
            }
        });
        comboListView.setAdapter(adapter);
        comboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                if (!FastDoubleClickUtil.isFastDoubleClick()) {
                    Intent intent = new Intent(CheckComboMangeActivity.this, CheckComboDetailNewActivity.class);
                    Bundle bundle = new Bundle();
                    // ISLIMIT false tells the detail screen this item came from the ordinary list.
                    bundle.putSerializable("COMBO", (Serializable) combosList.get(position));
                    bundle.putBoolean("ISLIMIT", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Every live countdown Timer. It is filled by timeRefresh and cancelled and cleared by
     * refreshHandler and onPause.
     */
    private ArrayList<Timer> limitTimers=new ArrayList<>();
    /**
     * Writes one countdown string into a row; the row is found by child index, so POSITION must be
     * the item's index in limitList.
     */
    private Handler refreshTimeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            int position=bundle.getInt("POSITION");
            TextView textView=(TextView)limitListView.getChildAt(position).findViewById(R.id.limitView);
            textView.setText(bundle.getString("WAITTIME"));
        }
    };
    /**
     * Starts one countdown for a single row. The timer runs on its own thread, which is why
     * updates go through refreshTimeHandler.
     */
    private void timeRefresh(long current, int position){ // 启动倒计时
        Timer timer=new Timer();
        // First run at once, then every 100 ms, so MyTimerTask counts in tenths of a second.
        timer.scheduleAtFixedRate(new MyTimerTask(current,position), 0 , 100);
        limitTimers.add(timer);
    }
    /**
     * Tracks the milliseconds left for one row, lowering them by 100 per run and reporting them
     * once every ten runs.
     */
    class MyTimerTask extends TimerTask {
        /**
         * tickCount starts at 9 so the very first run posts the time at once; after that, it takes
         * nine increments to reach 9 again, so a post goes out every tenth run, about each 1000
         * ms.
         */
        int tickCount=9,position=0;
        long limitTime;
        public MyTimerTask(long limit,int pos) { // 某个节点的定时器
            this.limitTime=limit;
            position=pos;
        }
        @Override
        public void run() { //限量时间读秒，十分秒
            // Once the time is used up, every run asks for a full reload; refreshHandler then
            // cancels all timers, including this one.
            if (limitTime<=0)
                refreshHandler.sendEmptyMessage(0);
            else{
                if(tickCount==9){ // 每1秒刷新一次
                    tickCount=0;
                    Message msg=Message.obtain(refreshTimeHandler);
                    Bundle bundle=new Bundle();
                    bundle.putString("WAITTIME",getWaitTime(limitTime));
                    bundle.putInt("POSITION",position);
                    msg.setData(bundle);
                    refreshTimeHandler.sendMessage(msg);
                }else
                    tickCount++;
            }
            // Subtracted after the check, so a start of 250 ms posts at 250, then reaches 150, 50
            // and -50, and the run at -50 asks for the reload.
            limitTime-=100;
        }
    }
    /**
     * Splits milliseconds into days, hours, minutes and seconds by integer division and remainder,
     * padding each unit below 10 with a leading zero; 90061000 ms becomes 1 day, 1 hour, 1 minute
     * and 1 second, giving "1天01时01分01秒".
     */
    private String getWaitTime(long time){
        StringBuffer limitStr=new StringBuffer();
        long temp=time / 1000;
        int miao = (int) (temp % 60);
        temp=temp/60;
        int fen = (int) (temp % 60);
        temp=temp/60;
        int shi = (int) (temp % 24);
        int tian = (int) (temp/24);
        // The day part is left out when it is zero, so 5000 ms gives "00时00分05秒"; milliseconds
        // under one second are dropped.
        if (tian>0){
            limitStr.append(tian)
            .append("天")
            .append((shi > 9 ? shi : "0" + shi))
            .append("时")
            .append((fen > 9 ? fen : "0" + fen))
            .append("分")
            .append((miao > 9 ? miao : "0" + miao))
            .append("秒");
        }else{
            limitStr
            .append((shi > 9 ? shi : "0" + shi))
            .append("时")
            .append((fen > 9 ? fen : "0" + fen))
            .append("分")
            .append((miao > 9 ? miao : "0" + miao))
            .append("秒");
        }
        MyLog.myShow(limitStr.toString());
        return limitStr.toString();
    }

    /**
     * Stops every countdown while the screen is hidden; onStart's query rebuilds the list and its
     * timers.
     */
    public void onPause() {
        super.onPause();
        for (Timer item:limitTimers) {
            item.cancel();
        }
        limitTimers.clear();
    }
}
