/*
 * Builds the app's opening home screen as a support Fragment: onCreateView inflates the layout,
 * bindWidgetId looks up the views, and bindWidgetListener wires clicks and pull-to-refresh before
 * starting the first load. Each load (allRefresh) stores a fresh request UUID, asks the shop
 * service for adverts and for the function-area icons, and rewrites the city label. Advert replies
 * pass through adverHandler, then successAdverHandler, then resetAdverPicture, which downloads
 * every image and hands the complete array to the poster view. viewImages, imgDrawables and
 * mainIsRun are the state shared along that path. Icon replies fill homeGridView, and each icon's
 * MODELNAME value picks the screen a tap opens.
 */
package com.zalrovex.activity.homePage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrovex.R;
import com.zalrovex.activity.homePage.checkItem.CheckComboMangeActivity;
import com.zalrovex.activity.homePage.lucky.CheckGiftActivity;
import com.zalrovex.activity.homePage.prize.SkyPrizeActivity;
import com.zalrovex.activity.homePage.recommend.RecommendNewActivity;
import com.zalrovex.activity.myCenter.myCar.CarInfoActivity;
import com.zalrovex.activity.myCenter.myCar.CarManageActivity;
import com.zalrovex.activity.myCenter.myCheckRecord.MyCheckRecordQueryActivity;
import com.zalrovex.activity.myCenter.myInfo.cicInfo.CicManageActivity;
import com.zalrovex.activity.other.cityChoose.CityChooseActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.gridView.MyGridView;
import com.zalrovex.widget.imageView.MyImageView;
import com.zalrovex.widget.myView.MyPosterView;
import com.zalrovex.widget.myView.RecommendView;
import com.zalrovex.widget.pullRefreshView.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 主首页，APP打开首页
 * </p>
 */

public class MainHomePageFragment extends Fragment {
    /** 添加车辆 */
    private Button addCarView;
    
    /** 城市布局 */
    private LinearLayout cityLayout;
    
    /** 布局 */
    private LinearLayout layout;

    /** 城市名称 */
    private Button locationView;
    
    /** 体检项分类 */
    private GridView checkKindView;

    /** 体检套餐列表 */
    private ListView comboListView;
    
    /** 推荐体检 */
    private RecommendView recommendView;
    
    /** 全局布局 */
    private PullToRefreshLayout homeLayout;
    
    /** 功能区 */
    private MyGridView homeGridView;
    
    /** 体检项分类 列表 */
    private ArrayList<Map<String, Object>> checkKinds = new ArrayList<Map<String, Object>>();
    
    /** 体检套餐 列表 */
    private ArrayList<Map<String, Object>> combosList = new ArrayList<Map<String, Object>>();
    
    /** 推荐体检 列表 */
    private ArrayList<Map<String, Object>> recommendsList = new ArrayList<Map<String, Object>>();
    
    /** 默认车辆 map */
    private Map<String, Object> defaultCar = new HashMap<String, Object>();
    
    /** 获取广告图handler */
    private Handler adverHandler = new Handler() {
        // Receives the raw reply that queryAdverPicture's callback posts; msg.obj carries the
        // response string.
        @Override
        public void handleMessage(Message msg) {
            String resultStr = ToolUtil.changeString(msg.obj);
            // viewImages is reassigned to the ADVERTISE array parsed from this reply, so each
            // query replaces the previous round's list reference instead of appending to it.
            viewImages = ToolUtil.analyseJsonArray(resultStr, "ADVERTISE");
            // Hands off to a second handler, so saving the URL and starting the downloads run as a
            // separate message after parsing.
            successAdverHandler.sendEmptyMessage(0);
        }
    };
    
    /** 成功获取到广告图handler */
    private Handler successAdverHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // An empty list skips both saving and resetAdverPicture, so the poster keeps whatever
            // it showed before.
            if(!viewImages.isEmpty()) {
                // Index 1 is the second advert; with fewer than two entries get(1) throws, the
                // catch returns, and the URL is not saved.
                try {
                    //保存第二张图URL地址
                    SettingInfo.getInstance().addString(getActivity(), "adverUrl", ToolUtil.changeString(viewImages.get(1).get("ADVERTISEPATH")));
                } catch (Exception e) {
                    return;
                } finally {
                    // Because it sits in finally, this runs even after the catch's return, so a
                    // one-image list still reaches the poster download.
                    resetAdverPicture(); //更新广告图
                }
            }
        }
    };
    
    /** 页面主布局文件 */
    private View mainView;
    
    /** 主页面 功能区图标的广告图 */
    private ImageView image01View;
    private ImageView image02View;
    private ImageView image03View;
    private LinearLayout imageLayout;   //广告图layout
    

    /** 主海报 */
    private MyPosterView posterView;

    /** Main HeadView */
    private ImageView headImageView;
    
    /**
     * Points at the newest download round's array; resetAdverPicture compares against it by
     * identity to ignore completions from older rounds.
     */
    private BitmapDrawable[] imgDrawables;

    /** 广告图list */
    private ArrayList<Map<String, Object>> viewImages = new ArrayList<Map<String, Object>>();
    
    /**
     * Message.what used by resetAdverPicture's local handler to mean every image of the round has
     * loaded.
     */
    private static final int MSG_SUCCESS = 0;

    /**
     * Set by the host through setActivityListener; stays null until then, which is why
     * function-grid case 1 checks for null.
     */
    private ActivityListener activityListener;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // first to call super
        super.onCreateView(inflater, container, savedInstanceState);
        // then to add your code
        mainView = inflater.inflate(
                R.layout.main_home_page_fragment, container, false);

        // Must come before bindWidgetListener, which dereferences every view this fills.
        bindWidgetId();
        // Also runs the first allRefresh, so network requests begin while the view is still being
        // created, before it is returned.
        bindWidgetListener();

        // then to return view to main activity ..
        return mainView;
    }

    /**
     * <p>
     * binding the widget, to get its' elements
     * </p>
     * NOTE: 绑定各个元素对象，获取。两类：<br/>
     * 第一类，响应事件的；<br/>
     * 第二类，不响应事件，不export成员变量 <br/>
     * 
     */
    private void bindWidgetId() {
        // Main View
        headImageView = (ImageView) mainView.findViewById(R.id.headImage);
        locationView = (Button) mainView.findViewById(R.id.headLeftBtn);
        layout = (LinearLayout) mainView.findViewById(R.id.layout);
        cityLayout = (LinearLayout) mainView.findViewById(R.id.city);
        homeLayout = (PullToRefreshLayout) mainView.findViewById(R.id.bigLayout);
        addCarView = (Button) mainView.findViewById(R.id.headRightBtn);
        // 获取默认车辆信息layout
        carLayout = (LinearLayout) mainView.findViewById(R.id.mycarManagerLayout);

        homeGridView = (MyGridView) mainView.findViewById(R.id.homeGridView);
        checkKindView = (MyGridView) mainView.findViewById(R.id.gridView);
        comboListView = (ListView) mainView.findViewById(R.id.listView);
        recommendView = (RecommendView) mainView.findViewById(R.id.recommentView);

        imageLayout = (LinearLayout) mainView.findViewById(R.id.imageLayout);
        image01View = (ImageView) mainView.findViewById(R.id.image01);
        image02View = (ImageView) mainView.findViewById(R.id.image02);
        image03View = (ImageView) mainView.findViewById(R.id.image03);

    }

    /** 我的车辆layout */
    private LinearLayout carLayout;
    

    /**
     * binding Listener event to each of the element. <br/>
     * 设置每个控件的事件。
     * 
     */
    private void bindWidgetListener() {

        // 显示头部image
        headImageView.setVisibility(View.VISIBLE);

        // 动态获取图片高度
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Header height follows screen width at a 15:32 ratio in integer math, e.g. a 1080-pixel
        // width gives 1080*15/32 = 506.
        layoutParams.height = DeviceUtil.getWidth(getActivity()) * 15 / 32;
        layout.setLayoutParams(layoutParams);

        // Hidden when the view is bound; the click handler below still requires login before it
        // opens car management.
        addCarView.setVisibility(View.GONE);
        addCarView.setText("添加车辆");
        addCarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    if(LoginUserInfo.getInstance().isLogin()) {
                        // Request code 3 returns to this fragment's onActivityResult, which then
                        // refreshes the city label.
                        startActivityForResult(new Intent(getActivity(), CarManageActivity.class), 3);
                    } else {
                        // When the user is not logged in, the shared login handler in ToolUtil is
                        // signalled instead of opening the screen.
                        ToolUtil.toLoginHandler.sendEmptyMessage(0);
                    }
                }
            }

        });

        // carLayout 点击查看/编辑默认车辆信息
        carLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {

                    Intent intent = new Intent(getActivity(), CarInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // MEMBERCARID is read from defaultCar through ToolUtil.changeString and
                    // reaches the car screen as a string extra.
                    bundle.putString("MEMBERCARID", ToolUtil.changeString(defaultCar.get("MEMBERCARID")));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2); //返回2，重新刷新
                }
            }
        });
        cityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    // Plain startActivity gets no result back; the label is updated by onStart
                    // when this fragment becomes visible again.
                    startActivity(new Intent(getActivity(), CityChooseActivity.class));
                }

            }
        });

        locationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    // Started through the host activity rather than the fragment, so request code
                    // 7 is delivered to the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(new Intent(getActivity(), CityChooseActivity.class), 7);

                }

            }
        });
        
        image01View.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    // The first advert image opens the gift screen without a login check, unlike
                    // the other two.
                    startActivity(new Intent(getActivity(), CheckGiftActivity.class));
                }
            }
        });
        
        image02View.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    
                    // Same login gate as the add-car button.
                    if(LoginUserInfo.getInstance().isLogin()){
                        startActivity(new Intent(getActivity(), RecommendNewActivity.class));
                    }else{
                        ToolUtil.toLoginHandler.sendEmptyMessage(0);
                    }

                    
                }
            }
        });
        
        image03View.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    
                   if(LoginUserInfo.getInstance().isLogin()){
                       startActivity(new Intent(getActivity(), SkyPrizeActivity.class));
                   }else{
                       ToolUtil.toLoginHandler.sendEmptyMessage(0);
                   }
                }
            }
        });
        // 获取各项数据进行初始化
        allRefresh();
        
        //下拉刷新
        homeLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            
            // Each pull reloads everything through allRefresh.
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                
                //初始化数据
                allRefresh();
                
                Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                };
                // The indicator closes on a fixed 3000 ms timer whether or not the requests have
                // answered, and it always reports SUCCEED.
                handler.sendEmptyMessageDelayed(0, 3000); //3秒后恢复下拉的界面
            }
            
            // Load-more does nothing; only pull-down is handled.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
            
        });
        

    }
    
    /**
     * The host must call this for function-grid case 1 to switch screens; without it that tap does
     * nothing.
     */
    public void setActivityListener(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }
    
    /**
     * 刷新页面所有数据
     */
    private void allRefresh(){
        // 生成 request Uuid 至 SharedPreferences
        SettingInfo.getInstance().addString(getActivity(), "requestUuid", ToolUtil.getUUID());
        
        // 获取广告图
        queryAdverPicture();
        
        // 获取四个功能区图标数据
        requestFunctionIcon();
        
        // 刷新城市名称
        onRefresh();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the chosen city on every start, which is how a choice made in
        // CityChooseActivity appears after returning.
        locationView.setText(LocationInfo.getInstance().getLocationInfo().getChooseCity());
        
    }

    /**
     * Only resets the city label from LocationInfo; adverts and icons are left untouched.
     */
    public void onRefresh() {
        locationView.setText(LocationInfo.getInstance().getLocationInfo().getChooseCity());

    }
    
    /*
     * ################################广告图请求服务###############################
     */
    /**
     * 查询所有广告图
     */
    private void queryAdverPicture() {
        // Reopens the gate for this round; resetAdverPicture closes it when it posts the first
        // complete image set.
        mainIsRun = true;
        // Calls the shop service's getAllNewAdvertise method; the reply string is relayed to
        // adverHandler instead of being handled inside the callback.
        WebServiceUtil.callWebService(getActivity(), Services.SHOP_SERVICE, "getAllNewAdvertise", new WebServiceUtil.WebServiceCallBack() {

            @Override
            public void callBack(String result) {
                // Message.obtain takes a pooled message already targeted at adverHandler.
                Message msg = Message.obtain(adverHandler);
                msg.obj = result;
                adverHandler.sendMessage(msg);
            }
        });
    }
    
    /**
     * 从网络请求广告图片
     */
    private void resetAdverPicture() {
        // Created on each call, so it uses the looper of the thread running resetAdverPicture,
        // which is successAdverHandler's thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SUCCESS:
                    // msg.obj is the same array that passed the identity check, so this leaves
                    // imgDrawables pointing at the same array.
                    imgDrawables = (BitmapDrawable[]) msg.obj;
                    // The poster view is looked up on each success instead of once in
                    // bindWidgetId.
                    posterView = (MyPosterView) mainView.findViewById(R.id.homePoster);
                    // Poster taps are ignored by the empty callback; the true flag and 5 are
                    // passed unchanged to MyPosterView.
                    posterView.setData(imgDrawables, new MyPosterView.MyPosterOnClick() {

                        @Override
                        public void onMyclick(int i) {
                            
                        }
                    }, true, 5);
                    
                    break;

                }
            }
        };
        // The caller only gets here with a non-empty list, so count is at least 1 and fixed for
        // the round.
        final int count = viewImages.size();
        // Each round keeps its own list and array, so callbacks from an earlier round never index
        // a later round's list or array, and only the latest round's array builds the poster.
        final ArrayList<Map<String, Object>> images = viewImages;
        final BitmapDrawable[] drawables = new BitmapDrawable[count];
        imgDrawables = drawables;
        for(int i=0; i<count; i++) {
            // Downloads are keyed by URL, not index, because the listener only receives imageUri;
            // the matching loop below maps it back to slots.
            String uri = ToolUtil.changeString(viewImages.get(i).get("ADVERTISEPATH"));
            // Loads finish asynchronously and in any order, so the array fills out of order.
            ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
                
                // A failed or cancelled load leaves its slot null, so the all-loaded check below
                // never passes for that round.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    
                    // 获取对应的第i张图
                    for(int j=0; j<count; j++) {
                        // Every entry with this URL gets the bitmap, so adverts sharing a URL fill
                        // from one download; e.g. URLs [a, b, a] fill slots 0 and 2 when a
                        // arrives.
                        if(imageUri != null && imageUri.equals(ToolUtil.changeString(images.get(j).get("ADVERTISEPATH")))) {
                            drawables[j] = new BitmapDrawable(loadedImage);
                            
                            // 获取的值是否为空，全部完成，才进行下一步
                            boolean flag = true;
                            // The round counts as complete only when none of the count slots is
                            // still null.
                            for(int k=0; k<count; k++) {

                                if(drawables[k] == null) {
                                    flag = false;
                                    break;
                                }
                            }

                            // 是运行状态，才进行下一步的UI更改
                            if(flag) {

                                // mainIsRun stops a second post when a later completion, or the
                                // duplicate-URL loop, sees the full array again; the identity
                                // check drops rounds replaced by a newer query.
                                if(mainIsRun && drawables == imgDrawables) {
                                    // Cleared before posting so that only one MSG_SUCCESS leaves
                                    // per round.
                                    mainIsRun = false;
                                    
                                    // 下一步进行handler的事件处理
                                    handler.obtainMessage(MSG_SUCCESS, imgDrawables).sendToTarget();

                                }
                            }
                        }
                    }
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    
                }
            });
            
        }
    }
    
    /**
     * Opened by each advert query and closed once its poster is built; see resetAdverPicture.
     */
    private boolean mainIsRun = true;

    
    /*
     * #######################功能区图标API，请求服务###########################
     */
    /**
     * 请求服务
     */
    private void requestFunctionIcon() {
        // getFourModelPicture is requested independently of the adverts, so the two replies may
        // arrive in either order.
        WebServiceUtil.callWebService(getActivity(), Services.SHOP_SERVICE, "getFourModelPicture", new WebServiceUtil.WebServiceCallBack() {

            @Override
            public void callBack(String result) {
                // 判断服务器响应的状态码
                if(StringUtil.getResult(result).equals("1")) {
                    // Only a result code of "1" from StringUtil.getResult updates the grid; any
                    // other code leaves the previous icons in place.
                    resetFunctionIcon(result); //设置显示区域
                }
            }
        });
    }
    
    /**
     * 重置功能区图标
     * @param resultStr
     */
    private void resetFunctionIcon(String resultStr) {
        
        // icons is captured as final so the click listener indexes the same list the adapter
        // shows.
        final ArrayList<Map<String, Object>> icons = ToolUtil.analyseJsonArray(resultStr, "PICTURES");

        // The adapter binds each row's ADVERTISEPATH value to the imageIcon view of image_layout.
        MySimpleAdapter adapter = new MySimpleAdapter(getActivity(), 
                icons, R.layout.image_layout, 
                new String[]{"ADVERTISEPATH"}, 
                new int[]{R.id.imageIcon},
                new MySimpleAdapter.MyViewListener() {

                    @Override
                    public void callBackViewListener(Map<String, Object> data,
                            View view, ViewGroup parent, int position) {
                        MyImageView imageView = (MyImageView) view.findViewById(R.id.imageIcon);
                        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                        // Integer math, left to right: a 1080-pixel width gives 1080/2 = 540,
                        // times 2 = 1080, divided by 5 = 216.
                        imageParams.height = DeviceUtil.getWidth(getActivity()) / 2 * 2/ 5;
                        imageView.setLayoutParams(imageParams);

                    }
        });
        // Every successful reply installs a new adapter in place of the old one.
        homeGridView.setAdapter(adapter);
        
        homeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                
                // 防止多点点击
                if(!FastDoubleClickUtil.isFastDoubleClick()) {
                    //根据各区域图标区分进行界面处理
                    switch (ToolUtil.changeInteger(icons.get(position).get("MODELNAME"))) {
                    case 0: //功能区type，0为优惠套餐
                        startActivity(new Intent(getActivity(), CheckComboMangeActivity.class));
                        break;
                    case 1: //功能区type，1为到站检
                        //设置当前页面为“站点”
                        if(activityListener != null){
                            // Case 1 starts no activity; it passes the key "station" to the
                            // registered listener.
                            activityListener.onListener("station");
                        }
                        break;
                    case 2: //功能区type，2为体检记录
                        // Record and card screens (cases 2 and 3) require login; otherwise the
                        // shared login handler is signalled.
                        if(LoginUserInfo.getInstance().isLogin()) {
                            startActivity(new Intent(getActivity(), MyCheckRecordQueryActivity.class));
                        } else {
                            ToolUtil.toLoginHandler.sendEmptyMessage(0);
                        }
                        break;
                    case 3: //功能区type，3为车检卡
                        if(LoginUserInfo.getInstance().isLogin()) {
                            startActivity(new Intent(getActivity(), CicManageActivity.class));
                        } else {
                            ToolUtil.toLoginHandler.sendEmptyMessage(0);
                        }
                        break;
                    // Any other MODELNAME value is ignored.
                    default:
                        break;
                }
                    
                }
            }
        });
        
    }

    /**
     * activity changed listenner
     */
    public static interface ActivityListener {
        /**
         * Receives a screen key; the only value this fragment sends is "station".
         */
        public void onListener(String activity);
    }

    /**
     * Only request codes 2 (car info) and 3 (car management) are handled, and both just refresh
     * the city label; resultCode and data are not read.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // 返回重新刷新
        if(requestCode == 2) {
            onRefresh();
        }
        
        // 增加车辆
        if(requestCode == 3) {
            onRefresh();
        }

    }
    

}
