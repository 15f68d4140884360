/*
 * Shows one check combo in detail and lets a logged-in user buy it. receiveData reads the COMBO
 * map passed in, keeps its COMBOITEMSID and COMBONAME, and uses the name as the title. Each
 * onStart then queries queryComboItemsInforById with that id. successData fills a large picture,
 * an HTML description and the discounted price from the reply. The buy button routes to the
 * year-card screen or the order screen using the map that was passed in, not the reply.
 */
package com.zalrovex.activity.homePage.checkItem;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.activity.myOrder.order.OrderCreateActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CheckComboDetailActivity extends QueryDataActivity
{
    
    // 接收传递的数据
    private Map<String, Object> comboInfo      = new HashMap<String, Object>();
    // 获取数据
    private String              COMBOITEMSID;
    // 组合名称
    private String              COMBONAME;
                                               
    // 页面显示
    private MyImageView         comboIconView;
    /**
     * Renders the CHECKITEMCONTENT HTML taken from the reply.
     */
    private WebView             comboDetailView;
    private TextView            comboOldPriceView;
    /**
     * Holds the comboNowPrice view; successData writes the renminbi sign followed by DISCOUNT into
     * it, or 0.00 on an empty reply.
     */
    private TextView            comboDiscountView;
    private Button              buyButton;
    
    @Override
    public void onStart()
    {
        super.onStart();
        // The request is built by getParams_2 from COMBOITEMSID as receiveData set it. Calling it
        // from onStart repeats the request each time the screen returns to the front.
        queryData();
    }
    
    /**
     * 绑定各种控件id
     */
    @Override
    protected void bindWidgetId()
    {
        super.bindWidgetId();
        comboIconView = (MyImageView) findViewById(R.id.comboIcon);
        comboDetailView = (WebView) findViewById(R.id.comboDetail);
        comboOldPriceView = (TextView) findViewById(R.id.comboOldPrice);
        comboDiscountView = (TextView) findViewById(R.id.comboNowPrice);
        buyButton = (Button) findViewById(R.id.sureButton);
    }
    
    /**
     * 绑定各种控件事件
     */
    @Override
    protected void bindWidgetListener()
    {
        // After the buy listener is set, this method also sizes the picture. Its height is screen
        // width × 876 / 1080, multiplied before dividing, so a 1080-pixel-wide screen gives 876
        // and a 720-pixel one gives 584.
        super.bindWidgetListener();
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // A second tap inside the utility's time window is dropped, so one press cannot
                // open two order screens.
                if (FastDoubleClickUtil.isFastDoubleClick())
                    return;
                if (LoginUserInfo.getInstance().isLogin())
                {
                    // The choice is made on the name text. A COMBONAME containing 年 opens the
                    // year-card screen with no extras; any other name opens OrderCreateActivity
                    // with ISCOMBO true and the passed-in combo map.
                    if (ToolUtil.changeString(comboInfo.get("COMBONAME")).contains("年"))
                    {
                        // 年卡办理界面
                        Intent intent = new Intent(CheckComboDetailActivity.this,
                                MyYearCardAddNewActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(CheckComboDetailActivity.this,
                                OrderCreateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ISCOMBO", true);
                        bundle.putSerializable("COMBO", (Serializable) comboInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                else
                {
                    // When not logged in, this sends message 0 to ToolUtil's login handler instead
                    // of starting a screen here.
                    ToolUtil.toLoginHandler.sendEmptyMessage(0);
                }
            }
        });
        
        // 设置页面控件大小
        comboIconView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.getWidth(this) * 876 / 1080));
        
    }
    
    /**
     * 处理接收到的数据
     */
    @Override
    protected void receiveData()
    {
        // Extras are optional. Without them comboInfo stays the empty map, and the id and name
        // fields stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // 获取套餐信息
            comboInfo = (Map<String, Object>) bundle.getSerializable("COMBO");
            // 获取数据
            COMBOITEMSID = ToolUtil.changeString(comboInfo.get("COMBOITEMSID"));
            // The visible title comes from COMBONAME via setHeadTitle; getHeadTitle supplies only
            // an empty default.
            COMBONAME = ToolUtil.changeString(comboInfo.get("COMBONAME"));
            // 设置Title
            setHeadTitle(COMBONAME);
        }
    }
    
    @Override
    protected int getContentView()
    {
        return R.layout.check_combo_detail_activity;
    }
    
    @Override
    protected String getHeadTitle()
    {
        return "";
    }
    
    /**
     * 访问接口，服务名
     */
    @Override
    protected String getService()
    {
        return Services.SHOP_SERVICE;
    }
    
    /**
     * 访问接口，方法名
     */
    @Override
    protected String getMethod()
    {
        return "queryComboItemsInforById";
    }
    
    /**
     * 访问接口，获取参数列表
     */
    @Override
    protected Map<String, String> getParams_2()
    {
        Map<String, String> params = new HashMap<String, String>();
        // The id from the passed map is the only parameter. HashMap accepts a null value, so the
        // key is still put when no extras arrived.
        params.put("COMBOITEMSID", COMBOITEMSID);
        return params;
    }
    
    /**
     * 访问接口，登陆标志。如果为true，参数中会带有NO值和USERID值
     */
    @Override
    protected boolean getLoginFlag()
    {
        return false;
    }
    
    /**
     * 解析数据处理View
     */
    @Override
    protected void successData(String message)
    {
        // 解析message
        Map<String, Object> comboInfo = ToolUtil.analyseJsonToMap(message);
        // This local comboInfo is the server reply and shadows the field, so the display below
        // uses reply values while the buy button keeps using the passed-in map. An empty reply
        // shows an empty picture and the renminbi sign followed by 0.00.
        if (!comboInfo.isEmpty())
        {
            // 显示数据
            comboIconView.setImageURI(Uri.parse(ToolUtil.changeString(comboInfo
                    .get("BIGCHECKITEMPICTURE"))));
            // The default encoding is set before loading so the HTML text keeps its characters,
            // matching the encoding given with the data. loadDataWithBaseURL takes the text as it
            // is, where loadData would read "%", "#" and "?" as parts of a data URL.
            comboDetailView.getSettings().setDefaultTextEncodingName("UTF-8");
            comboDetailView.loadDataWithBaseURL(null, ToolUtil.changeString(comboInfo.get("CHECKITEMCONTENT")),
                    "text/html", "UTF-8", null);
            
            // DISCOUNT is appended as the raw object from the reply, so its text is whatever the
            // parser produced, for example 199 or 199.5, with no fixed decimal places.
            comboDiscountView.setText(getResources().getString(R.string.renminbi)
                    + comboInfo.get("DISCOUNT"));
        }
        else
        {
            // 显示数据
            comboIconView.setImageUri("");
            // 显示数据
            comboDiscountView.setText(getResources().getString(R.string.renminbi) + "0.00");
        }
    }
}
