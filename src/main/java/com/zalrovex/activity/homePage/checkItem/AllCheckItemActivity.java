/*
 * Shows every check item in a grid and opens a detail screen for the tapped item. Each time the
 * screen starts, it queries the shop service's getALLCheckItem method with no parameters and no
 * login. successData parses the CHECKITEMS array into checkItems, binds each cell's name and
 * picture, and sends taps to CheckItemDetailActivity. The same pass also saves any item whose name
 * contains 尾气 into SettingInfo.
 */
package com.zalrovex.activity.homePage.checkItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.Services;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.ToolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class AllCheckItemActivity extends QueryDataActivity
{
    
    // 显示部分
    private GridView              gridView;
    // 保存message
    private ArrayList<Map<String, Object>> checkItems = new ArrayList<Map<String, Object>>();
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Because the query runs in onStart rather than once at creation, coming back to this
        // screen from a detail page fetches the list again and rebuilds the grid.
        queryData();
    }
    
    /**
     * 绑定各种控件id
     */
    @Override
    protected void bindWidgetId()
    {
        super.bindWidgetId();
        gridView = (GridView) findViewById(R.id.gridView);
    }
    
    /**
     * 页面布局
     */
    @Override
    protected int getContentView()
    {
        return R.layout.all_check_item_activity;
    }
    
    @Override
    protected String getHeadTitle()
    {
        return "体检项目";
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
        return "getALLCheckItem";
    }
    
    /**
     * 访问接口，获取参数列表
     */
    @Override
    protected Map<String, String> getParams_2()
    {
        // No parameters are supplied for this method.
        return null;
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
        checkItems = ToolUtil.analyseJsonArray(message, "CHECKITEMS");
        
        // 设置适配器
        MySimpleAdapter adapter = new MySimpleAdapter(this, checkItems,
                R.layout.main_home_page_check_kind_item,
                new String[] { "CHECKITEM", "CHECKITEMPICTURE" },
                new int[] { R.id.itemName, R.id.itemImage });
        // The adapter and the click listener below both use the list parsed just above, so grid
        // positions and list indexes stay in step.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                Intent intent = new Intent(AllCheckItemActivity.this, CheckItemDetailActivity.class);
                Bundle bundle = new Bundle();
                // Position indexes the same list the adapter was built from, so tapping the third
                // cell (position 2) sends checkItems.get(2), the whole map, as the ITEM extra.
                bundle.putSerializable("ITEM", (Serializable) checkItems.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        // Every item is checked, not only the first. Each item whose CHECKITEM text contains 尾气 is
        // turned into JSON and written under the same key wqjc, so with several matches the latest
        // one in list order is written last.
        for (Map<String, Object> itemInfo : checkItems)
        {
            if (ToolUtil.changeString(itemInfo.get("CHECKITEM")).contains("尾气"))
            {
                SettingInfo.getInstance().addString(this, "wqjc", ToolUtil.mapToJson(itemInfo));
                System.out.println(itemInfo.toString());
            }
        }
    }
}
