/*
 * Shows a combo of a given type as a list of its check items, with an optional HTML description
 * and a price, and lets a logged-in user buy it. receiveData takes the COMBO map and the ISLIMIT
 * flag from the extras and starts the getComboItemsList query, keyed by COMBOTYPE. successData
 * builds one row per entry under COMBITEMS and sends row taps to CheckItemDetailActivity. The buy
 * button either goes straight to toBuy or, for a limited-time entry, first asks isCanBuyComboItems
 * on the server and calls toBuy only on approval. toBuy picks the year-card or the order screen by
 * COMBOTYPE.
 */
package com.zalrovex.activity.homePage.checkItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardAddNewActivity;
import com.zalrovex.activity.myOrder.order.OrderCreateNewActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.listView.MListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckComboDetailNewActivity extends QueryDataActivity
{
    
    // 接收传递的数据
    private Map<String, Object> comboInfo      = new HashMap<String, Object>();
    // 获取数据
    private String              COMBOITEMSID;
    // 组合名称
    private String              COMBONAME;
    // 组合类型
    private String              COMBOTYPE;
    // 组合价格
    private double              COMBOPRICE;
    // 是否是限时特惠进入
    private boolean             isLimit        = false;
                                                    
    // 页面显示
    private TextView            itemAllPriceView;
    private MListView           listView;
    private WebView             comboDetailView;
    private LinearLayout        priceLayout;
    /**
     * Receives the formatted price built from COMBOPRICE, or the zero price on an empty reply.
     */
    private TextView            comboPriceView;
    private Button              buyButton;
    
    /**
     * 执行加载界面
     */
    @Override
    protected int getContentView()
    {
        return R.layout.check_combo_detail_new_activity;
    }
    
    /**
     * 绑定各种控件id
     */
    @Override
    protected void bindWidgetId()
    {
        super.bindWidgetId();
        listView = (MListView) findViewById(R.id.listView);
        comboDetailView = (WebView) findViewById(R.id.comboDetail);
        itemAllPriceView = (TextView) findViewById(R.id.allPrice);
        priceLayout = (LinearLayout) findViewById(R.id.itemLayout);
        comboPriceView = (TextView) findViewById(R.id.comboNowPrice);
        buyButton = (Button) findViewById(R.id.sureButton);
    }
    
    /**
     * 绑定各种控件事件
     */
    @Override
    protected void bindWidgetListener()
    {
        super.bindWidgetListener();
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (FastDoubleClickUtil.isFastDoubleClick())
                    return;
                if (LoginUserInfo.getInstance().isLogin())
                {
                    // isLimit comes from the ISLIMIT extra. Bundle.getBoolean yields false when
                    // the key is absent, so ordinary entries skip the server check.
                    if (isLimit)
                    {
                        isCanBuy();
                    }
                    else
                    {
                        toBuy();
                    }
                }
                else
                {
                    ToolUtil.toLoginHandler.sendEmptyMessage(0);
                }
            }
        });
    }
    
    private void toBuy()
    {
        // COMBOTYPE 0 selects the year-card screen, which gets ISCOMBO false plus the combo map.
        // Every other value selects OrderCreateNewActivity with ISCOMBO true. The type is read
        // from comboInfo here each time, not from the COMBOTYPE field.
        if (ToolUtil.changeInteger(comboInfo.get("COMBOTYPE")) == 0)
        {
            // 年卡办理界面
            Intent intent = new Intent(CheckComboDetailNewActivity.this,
                    MyYearCardAddNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ISCOMBO", false);
            bundle.putSerializable("COMBO", (Serializable) comboInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else
        {
            // 套装下单界面
            Intent intent = new Intent(CheckComboDetailNewActivity.this,
                    OrderCreateNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ISCOMBO", true);
            bundle.putSerializable("COMBO", (Serializable) comboInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    /**
     * 处理接收到的数据
     */
    @Override
    protected void receiveData()
    {
        // Without extras, nothing is read and no query starts, because in this class queryData is
        // called only from inside this branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // 获取套餐信息
            comboInfo = (Map<String, Object>) bundle.getSerializable("COMBO");
            // 获取数据
            COMBOITEMSID = ToolUtil.changeString(comboInfo.get("COMBOITEMSID"));
            // The title is set from a fixed string resource rather than COMBONAME. COMBOPRICE
            // takes the passed DISCOUNT as a double and is what the price line shows, not a value
            // from the reply.
            COMBONAME = ToolUtil.changeString(comboInfo.get("COMBONAME"));
            // 获取数据
            COMBOTYPE = ToolUtil.changeString(comboInfo.get("COMBOTYPE"));
            // 获取数据
            COMBOPRICE = ToolUtil.changeDouble(comboInfo.get("DISCOUNT"));
            // 设置Title
            setHeadTitle(getResources().getString(R.string.myServiceChoose_title));
            // 是否是限时特惠产生
            isLimit = bundle.getBoolean("ISLIMIT");
            // 访问网络
            queryData();
        }
    }
    
    /**
     * 页面Title
     */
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
        return "getComboItemsList";
    }
    
    /**
     * 访问接口，是否需要登录
     */
    @Override
    protected boolean getLoginFlag()
    {
        return false;
    }
    
    /**
     * 访问接口，获取参数列表
     */
    @Override
    protected Map<String, String> getParams_2()
    {
        Map<String, String> params = new HashMap<String, String>();
        // The request carries only the combo type as text, taken from the passed map in
        // receiveData.
        params.put("COMBOTYPE", COMBOTYPE);
        return params;
    }
    
    /**
     * 回调解析处理数据
     */
    @Override
    protected void successData(String message)
    {
        // 解析message
        Map<String, Object> comboInfo = ToolUtil.analyseJsonToMap(message);
        // This local comboInfo is the reply, separate from the passed-in field used for buying. An
        // empty reply sets no adapter and shows only the renminbi sign with 0.00, without the
        // price label.
        if (!comboInfo.isEmpty())
        {
            // 显示数据
            final ArrayList<Map<String, Object>> itemsInfo = (ArrayList<Map<String, Object>>) comboInfo
                    .get("COMBITEMS");
            // itemsInfo is final so the click listener below can index it, and the cast expects
            // COMBITEMS to have been parsed as a list of maps. Each row binds picture, name and
            // DISCOUNT, and the callback runs per row to set the gift flag.
            MySimpleAdapter adapter = new MySimpleAdapter(this, itemsInfo,
                    R.layout.check_item_list_item, new String[] { "CHECKITEMPICTURE", "CHECKITEM",
                            "DISCOUNT" }, new int[] { R.id.imageIcon, R.id.itemName,
                            R.id.itemPrice }, new MySimpleAdapter.MyViewListener()
                    {
                        @Override
                        public void callBackViewListener(Map<String, Object> data, View myView,
                                ViewGroup parent, int position)
                        {
                            // 判断显示视图
                            String name = ToolUtil.changeString(data.get("CHECKITEM"));
                            // Both branches set the flag, so each row shows it exactly when its
                            // name contains 空燃比, 油耗 or 机油量. A name containing 油耗 shows the flag; a
                            // name containing none of the three hides it.
                            if (name.contains("空燃比") || name.contains("油耗")
                                    || name.contains("机油量"))
                            {
                                // 显示
                                myView.findViewById(R.id.giftFlag).setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // 隐藏
                                myView.findViewById(R.id.giftFlag).setVisibility(View.GONE);
                            }
                        }
                    });
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
                {
                    // This drops a quick double tap so the detail screen opens once. The tapped
                    // row's map goes as ITEM, the same key AllCheckItemActivity uses.
                    if (FastDoubleClickUtil.isFastDoubleClick())
                        return;
                    Intent intent = new Intent(CheckComboDetailNewActivity.this,
                            CheckItemDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ITEM", (Serializable) itemsInfo.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            
            // 加载webView
            comboDetailView.getSettings().setDefaultTextEncodingName("UTF-8");
            // The description is hidden when it is missing or made only of spaces: "   " becomes
            // "" after the spaces are removed, its length is 0, and the view goes GONE. Only space
            // characters are removed, so tabs or newlines still count as content. The null test
            // runs before changeString.
            if (comboInfo.get("CHECKITEMCONTENT") == null
                    || ToolUtil.changeString(comboInfo.get("CHECKITEMCONTENT"))
                            .replace(" ", "").length() <= 0)
            {
                // 隐藏
                comboDetailView.setVisibility(View.GONE);
            }
            else
            {
                // Setting VISIBLE explicitly undoes a GONE left by an earlier reply if successData
                // runs again.
                comboDetailView.setVisibility(View.VISIBLE);
                comboDetailView.loadDataWithBaseURL(null, ToolUtil.changeString(comboInfo.get("CHECKITEMCONTENT")),
                        "text/html", "UTF-8", null);
            }
            
            // The pattern "0.##" drops trailing zeros and keeps at most two decimals: 128.50 shows
            // as 128.5, 100.00 as 100 and 99.999 as 100.
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            comboPriceView.setText(getResources().getString(R.string.jiage_str)
                    + getResources().getString(R.string.renminbi)
                    + decimalFormat.format(COMBOPRICE));
        }
        else
        {
            // 显示数据
            comboPriceView.setText(getResources().getString(R.string.renminbi) + "0.00");
        }
    }
    
    /**
     * 判断是否能购买
     */
    private void isCanBuy()
    {
        // Only COMBOTYPE is sent. The reply is judged in two steps: the result must be "1" and the
        // content must be "s" before toBuy runs. Any other reply does nothing visible here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("COMBOTYPE", ToolUtil.changeString(comboInfo.get("COMBOTYPE")));
        // 访问接口
        WebServiceUtil.callWebService(this, Services.SHOP_SERVICE, "isCanBuyComboItems", params,
                new WebServiceUtil.WebServiceCallBack()
                {
                    @Override
                    public void callBack(String message)
                    {
                        // 根据返回值进行处理
                        if (StringUtil.getResult(message).equals("1"))
                        {
                            // 可以购买
                            if (StringUtil.getContent(message).equals("s"))
                            {
                                // For limited-time entries, this is the only path that reaches
                                // toBuy.
                                toBuy();
                            }
                        }
                    }
                });
    }
}
