/*
 * Hosts the app's four bottom tabs and swaps their fragments in one frame layout, creating each
 * fragment the first time its tab is chosen and then only hiding and showing it. Tab clicks,
 * requests from the home fragment and results from started activities all route into
 * chooseMainItem, which keeps the tab views' chosen state and the fragment map in step. The
 * activity also offers to switch to the located city when it differs from the chosen one, and
 * confirms before exiting on back. After login it queries several pending counts from web
 * services, and every count passes through numHandler, which sums them into the "my center" tab
 * badge.
 */
package com.zalrovex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.MainHomePageFragment;
import com.zalrovex.activity.myCenter.MainMyCenterFragment;
import com.zalrovex.activity.myOrder.MainMyOrderFragment;
import com.zalrovex.activity.station.MainStationFragment;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.utils.ExitApplication;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.myView.MainItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用的主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private MainItemView mainHomeItemView;//主界面首页
    private MainItemView mainStationItemView;//主界面工位
    private MainItemView mainSureCarItemView;//主界面一键上车
    private MainItemView mainMyCenterItemView;//主界面我的中心

    /**
     * Filled by bindWidgetListener in a fixed order: index 0 home, 1 station, 2 one-tap boarding
     * (the "myOrder" fragment), 3 my center; setDefaultFragment and chooseMainItem address tabs by
     * these indexes.
     */
    private List<MainItemView> mainItemList = new ArrayList<MainItemView>();

    /**
     * Keyed by the tags "home", "station", "myOrder" and "myCenter"; a key is present exactly when
     * chooseMainItem or setDefaultFragment has added that fragment, and onActivityResult drops
     * "myOrder" when it removes that fragment.
     */
    private Map<String, Fragment> mainFragments = new HashMap<String, Fragment>();//主界面的内容Fragment集合

    //主界面几个项目的Fragment
    private MainHomePageFragment homePageFragment;
    private MainStationFragment stationFragment;
    private MainMyOrderFragment myOrderFragment;
    private MainMyCenterFragment myCenterFragment;

    /**
     * These counts are only written by numHandler and summed there into the my center badge.
     */
    int serviceNum = 0;//待确认服务数量
    private int orderWarnNum = 0;//待审核订单数量
    private int appointmentWarnNum = 0; //待审核预约数量
    private int redBegNum = 0; //可领取红包数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved fragments are not handed to the fragment manager: it would re-add them shown
        // (this support library keeps no hidden state) and untracked by mainFragments, so a restore
        // starts on the home tab like a first start.
        super.onCreate(null);
        setContentView(R.layout.main_activity);
        // bindWidgetId and bindWidgetListener must run first: setDefaultFragment reads
        // mainItemList.get(0), which is empty until bindWidgetListener fills it.
        bindWidgetId();//绑定组件ID
        bindWidgetListener();//绑定组件监听器
        setDefaultFragment();
    }

    /**
     * 设置默认Fragment
     */
    private void setDefaultFragment() {
        FragmentManager fragmengManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmengManager.beginTransaction();
        homePageFragment = new MainHomePageFragment();//主界面首页Fragment对象
        // The listener lets the home fragment switch tabs by passing one of the map's tags into
        // chooseMainItem.
        homePageFragment.setActivityListener(new MainHomePageFragment.ActivityListener() {
            @Override
            public void onListener(String str) {//切换到首页请求的主界面项目
                chooseMainItem(str);
            }
        });
        fragmentTransaction.add(R.id.mainFrameLayout, homePageFragment, "home");
        mainFragments.put("home", homePageFragment);
        // Storing the fragment on item 0 lets chooseMainItem later hide it through
        // item.getFragment() when another tab is chosen.
        mainItemList.get(0).setFragment(homePageFragment);
        mainItemList.get(0).setChoose(true);
        fragmentTransaction.show(homePageFragment); //告诉Transaction我们显示的那个fragment
        fragmentTransaction.commit();	//按照之前的设置进行提交
    }

    /**
     * 显示选择的按钮,初始化Fragment
     *
     * @param tag
     */
    private void chooseMainItem(String tag) {
        FragmentManager fragmengManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmengManager.beginTransaction();

        // Fragments are created lazily: a tag already in the map reuses the existing instance, so
        // its state survives switching tabs. A tag matching none of the four branches adds
        // nothing.
        if (!mainFragments.containsKey(tag)) {//选择的Fragment没有初始化
            if (tag.equals("home")) {//选择主界面首页
                homePageFragment = new MainHomePageFragment();
                fragmentTransaction.add(R.id.mainFrameLayout, homePageFragment, "home");
                mainFragments.put("home", homePageFragment);
                mainItemList.get(0).setFragment(homePageFragment);
            } else if (tag.equals("station")) {//选择主界面工位
                stationFragment = new MainStationFragment();
                fragmentTransaction.add(R.id.mainFrameLayout, stationFragment, "station");
                mainFragments.put("station", stationFragment);
                mainItemList.get(1).setFragment(stationFragment);
            } else if (tag.equals("myOrder")) {//点击一键上车
                myOrderFragment = new MainMyOrderFragment();
                fragmentTransaction.add(R.id.mainFrameLayout, myOrderFragment, "myOrder");
                mainFragments.put("myOrder", myOrderFragment);
                mainItemList.get(2).setFragment(myOrderFragment);
            } else if (tag.equals("myCenter")) {//选择主界面我的中心
                myCenterFragment = new MainMyCenterFragment();
                fragmentTransaction.add(R.id.mainFrameLayout, myCenterFragment, "myCenter");
                mainFragments.put("myCenter", myCenterFragment);
                mainItemList.get(3).setFragment(myCenterFragment);
            }
        }
        //设置显示选择的项目,隐藏其他项目对应的Fragment
        for (MainItemView item : mainItemList) {
            if (item.getMainItemTag().equals(tag)) {
                item.setChoose(true);
                fragmentTransaction.show(mainFragments.get(tag));
            } else {
                item.setChoose(false);
                if (item.getFragment() != null) {
                    fragmentTransaction.hide(item.getFragment());
                }
            }
        }
        fragmentTransaction.commit();	//按照之前的设置进行提交
    }

    /**
     * 绑定组件Id
     */
    private void bindWidgetId() {
        mainHomeItemView = (MainItemView) findViewById(R.id.mainHomeItem);
        mainStationItemView = (MainItemView) findViewById(R.id.mainStationItem);
        mainSureCarItemView = (MainItemView) findViewById(R.id.mainSureCarItem);
        mainMyCenterItemView = (MainItemView) findViewById(R.id.mainMyCenterItem);
    }

    /**
     * 绑定相关组件的点击监听器
     */
    private void bindWidgetListener() {
        mainHomeItemView.setOnClickListener(this);
        mainStationItemView.setOnClickListener(this);
        mainSureCarItemView.setOnClickListener(this);
        mainMyCenterItemView.setOnClickListener(this);
        mainItemList.add(mainHomeItemView);
        mainItemList.add(mainStationItemView);
        mainItemList.add(mainSureCarItemView);
        mainItemList.add(mainMyCenterItemView);
        // getCity().contains(getChooseCity()) means a located name that includes the chosen name
        // (located "ABC市", chosen "ABC") counts as a match and no dialog appears. Any exception
        // while reading the location info is printed and the dialog is skipped.
        try {
            if (!(LocationInfo.getInstance().getLocationInfo().getCity().contains
                    (LocationInfo.getInstance().getLocationInfo().getChooseCity()))) {
                final MyAlertDialog dialog = new MyAlertDialog(MainActivity.this);
                dialog.show();
                dialog.setTitle(LocationInfo.getInstance().getLocationInfo().getCity());
                dialog.setMessage("定位城市与选择城市不符!\n是否使用定位城市?");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setPositiveButton("使用", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The located city becomes the chosen one, is saved, and LocationInfo is
                        // reinitialised before the home fragment refreshes; this runs on a later
                        // click, when setDefaultFragment has already set homePageFragment.
                        LocationInfo.getInstance().getLocationInfo().setChooseCity
                                (LocationInfo.getInstance().getLocationInfo().getCity());
                        LocationInfo.getInstance().saveLocationInfo();
                        LocationInfo.initInstance(MainActivity.this.getApplicationContext());
                        dialog.dismiss();
                        if (homePageFragment != null) {
                            homePageFragment.onRefresh();
                        }
                    }
                });
                dialog.setNegativeButton("不使用");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击主界面底部按钮时响应
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mainHomeItem://首页
                chooseMainItem("home");
                break;
            case R.id.mainStationItem://工位
                chooseMainItem("station");
                break;
            case R.id.mainSureCarItem://一键上车
                // When logged out, the login screen is started with request code 9;
                // onActivityResult opens the order tab for that code once the user is logged in,
                // so the tab opens only after a successful login.
                if (!LoginUserInfo.getInstance().isLogin()) {
                    Intent intent = new Intent();
                    intent.setAction("com.mnet.TO_LOGIN");
                    this.startActivityForResult(intent, 9);
                } else {
                    chooseMainItem("myOrder");
                }
                break;
            case R.id.mainMyCenterItem://我的中心
                chooseMainItem("myCenter");
                break;
            default:
                break;
        }
    }

    /**
     * 点击某个键时响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here by returning true; the app exits only through the dialog's
        // positive button, and the negative button leaves it running. Other keys fall through to
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final MyAlertDialog dialog = new MyAlertDialog(MainActivity.this);
            dialog.show();
            dialog.setTitle(R.string.warnTitle_str);
            dialog.setMessage(R.string.cancelApp_str);
            dialog.setNegativeButton(R.string.cancel_str);
            dialog.setPositiveButton(R.string.sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ExitApplication.getInstance().exit();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 活动开始显示时响应
     */
    @Override
    public void onStart() {
        super.onStart();
        // The boarding tab's badge is reset from SureCarInfo on every start, so changes made in
        // other screens show on return.
        mainSureCarItemView.setWarnNum(SureCarInfo.getInstance().getCount());
        // The counts are queried only while the my center fragment has not been created.
        if (myCenterFragment == null) {
            if (LoginUserInfo.getInstance().isLogin()) {//初始化进入获取各项数值
                queryCheckOrderNum();
                queryCheckReportNum();
                queryAppointmentNum();//待审核预约数量
                queryRedBegNum();//可领取红包数量
            } else {
                // When logged out, the service, appointment and red bag counts are zeroed through
                // the same handler path the queries use, so the badge recomputes consistently.
                clearAllData();
            }
        }
    }

    /**
     * 清空数据
     */
    private void clearAllData() {
        Message message;
        // i runs 1 to 3, matching numHandler's three cases; arg2 0 takes each case's zero branch.
        for (int i = 1; i <= 3; i++) {
            message = Message.obtain(numHandler);
            message.arg1 = i;
            message.arg2 = 0;
            numHandler.sendMessage(message);
        }
    }

    private void queryCheckOrderNum() {
    }

    private void queryCheckReportNum() {
    }

    /**
     * 查询可领取红包数量
     */
    private void queryRedBegNum() {
        Map<String, String> params = new HashMap<String, String>();
        WebServiceUtil.call(this, Services.RED_BAG_SERVICE, "queryRedBagCount", params,
                true, false, false, new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        // The content extracted from the response is converted with
                        // ToolUtil.changeInteger and posted as code 3, the red bag count.
                        String content = StringUtil.getContent(result);
                        Message message = Message.obtain(numHandler);
                        message.arg1 = 3;
                        message.arg2 = ToolUtil.changeInteger(content);
                        numHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 查询待确认预约数量
     */
    private void queryAppointmentNum() {
        Map<String, String> params = new HashMap<String, String>();
        WebServiceUtil.call(this, Services.MEMBER_SERVICE, "queryOrderNumber", params,
                true, false, false, new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        String content = StringUtil.getContent(result);
                        Message message = Message.obtain(numHandler);
                        // Code 2 in numHandler stores this as appointmentWarnNum.
                        message.arg1 = 2;
                        message.arg2 = ToolUtil.changeInteger(content);
                        numHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 获取未确认服务数量
     */
    private void queryServiceNum() {
        Map<String, String> params = new HashMap<String, String>();
        // The logged-in user's phone number is the only parameter of this query.
        params.put("phone", LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
        WebServiceUtil.call(this, Services.MEMBER_SERVICE, "confirmServiceCount",
                params, true, false, false,
                new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        // This response is parsed as JSON and its "COUNT" entry becomes the code 1
                        // service count.
                        Map<String, Object> data = ToolUtil.analyseJsonToMap(result);
                        Message message = Message.obtain(numHandler);
                        message.arg1 = 1;
                        message.arg2 = ToolUtil.changeInteger(data.get("COUNT"));
                        numHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 处理各种数值
     */
    private Handler numHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // Zero or negative values are stored as 0, so a negative count from the server
                    // never lowers the total.
                    if (msg.arg2 > 0) {
                        serviceNum = msg.arg2;
                    } else {
                        serviceNum = 0;
                    }
                    break;
                case 2:
                    if (msg.arg2 > 0) {
                        appointmentWarnNum = msg.arg2;
                    } else {
                        appointmentWarnNum = 0;
                    }
                    break;
                case 3:
                    if (msg.arg2 > 0) {
                        redBegNum = msg.arg2;
                    } else {
                        redBegNum = 0;
                    }
                    break;
                default:
                    break;
            }
            // The badge shows the sum of all four counts; for example appointments 2, red bags 3
            // and the others 0 give 5. A sum of 0 or less sets the badge to 0.
            int num = orderWarnNum + appointmentWarnNum + serviceNum + redBegNum;
            if (num > 0) {
                mainMyCenterItemView.setWarnNum(num);
            } else {
                mainMyCenterItemView.setWarnNum(0);
            }
        }
    };

    /**
     * 启动Activity后返回结果时执行,用于刷新数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checks below are independent ifs, so one result can trigger several of them; a
        // resultCode of 1 refreshes the home and center fragments and also removes the order
        // fragment.
        if (resultCode == 1 && homePageFragment != null) {
            homePageFragment.onRefresh();
        }
        if (resultCode == 1 && myCenterFragment != null) {
            myCenterFragment.onRefresh();
        }
        if (resultCode == 10) {
            chooseMainItem("home");
        }
        if (resultCode == 11) {
            // Once the center fragment exists, it runs its own appointment query; before that, the
            // activity's query updates the badge through numHandler.
            if (myCenterFragment != null) {
                myCenterFragment.queryAppointmentNum();
            } else {
                queryAppointmentNum();
            }
        }
        // resultCode 1 removes the order fragment, so the next tap on its tab creates a new one.
        if (resultCode == 1 && myOrderFragment != null) {
            FragmentManager fragmengManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmengManager.beginTransaction();
            fragmentTransaction.remove(myOrderFragment);//根据传回的resultCode 1来移除myOrderFragment
            fragmentTransaction.commit();
            mainFragments.remove("myOrder");
        }
        // Request code 7 refreshes the station fragment whatever the result code is.
        if (requestCode == 7 && stationFragment != null) {
            stationFragment.onRefresh();
        }
        if (requestCode == 9 && LoginUserInfo.getInstance().isLogin()) {
            chooseMainItem("myOrder");
        }
    }

}
