/*
 * Shows one check item and lets the user put it in the shopping cart. receiveData reads the ITEM
 * map from the intent extras for the item id and header title, and every onStart then calls
 * queryData; the overrides here name the shop service, the queryCheckItemInforById method and a
 * checkItemDirectoryId parameter. successData stores the reply in itemInfo, fills the price,
 * picture and HTML content, and enables buying when the reply is not empty. The add button copies
 * the intent's item entries into itemInfo and passes that map to the SureCarInfo singleton.
 */
package com.zalrovex.activity.homePage.checkItem;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.model.SureCarInfo;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 体检项目详细内容
 * <p>
 * <p>
 * 功能列表：
 * 1.显示体检项目详细内容
 */
public class CheckItemDetailActivity extends QueryDataActivity {
    private MyImageView itemIconView;// 图片
    private WebView itemDetailView;// 功能介绍
    private TextView itemPriceView;// 价格
    private Button addToShopCarButton;// 添加按钮
    /**
     * Holds the latest reply map; each successful query replaces it, and addToShopCar adds the
     * cart fields to it before passing it to the cart.
     */
    Map<String, Object> itemInfo = new HashMap<String, Object>();// 这次查询的结果
    /**
     * Stays false until successData gets a non-empty reply, so a tap before the item loads only
     * shows the not-supported toast.
     */
    private boolean isBuy = false;// 此项目是否支持单独购买
    Map<String, Object> data = new HashMap<String, Object>();// 需要加入到购物车的数据

    private String CHECK_ITEM_ID;// 这次查询的项目id
    private String CHECKITEMPICTURE;// 项目图片

    @Override
    public void onStart() {
        super.onStart();
        // 查询数据
        queryData();
    }

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();
        itemIconView = (MyImageView) findViewById(R.id.itemImage);
        itemDetailView = (WebView) findViewById(R.id.itemName);
        itemPriceView = (TextView) findViewById(R.id.itemPrice);

        addToShopCarButton = (Button) findViewById(R.id.sureButton);
    }

    @Override
    protected void bindWidgetListener() {
        super.bindWidgetListener();
        addToShopCarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (isBuy) {
                    addToShopCar();
                } else {
                    ToolUtil.ToastMessage("此项目不支持单个购买", ToolUtil.WRONG);
                }
            }
        });
        // The icon keeps a 720:319 shape: its height is screen width * 319 / 720 in integer math,
        // so a width of 1080 gives 478.
        itemIconView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, DeviceUtil
                .getWidth(this) * 319 / 720));
    }

    /**
     * 点击按钮，添加到购物车
     */
    private void addToShopCar() {
        // Marks the map as bought, then copies each entry of the intent's item map into it,
        // overwriting keys the reply already has; a repeated tap passes the map to the cart again.
        itemInfo.put("ISBUY", true);
        Set<String> keySet = data.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = StringUtil.changeString(iterator.next());
            itemInfo.put(key, data.get(key));
        }
        SureCarInfo.getInstance().add(itemInfo);
        ToolUtil.ToastMessage("加入购物车成功", ToolUtil.RIGHT);
    }

    @Override
    protected void receiveData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Expects the extras to hold an ITEM map with CHECKITEMDIRECTORYID and CHECKITEM;
            // without extras the id stays null and getParams_2 puts a null id.
            data = (Map<String, Object>) bundle.getSerializable("ITEM");
            CHECK_ITEM_ID = ToolUtil.changeString(data
                    .get("CHECKITEMDIRECTORYID"));
            setHeadTitle(ToolUtil.changeString(data.get("CHECKITEM")));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.check_item_detail_activity;
    }

    @Override
    protected String getHeadTitle() {
        return "";
    }

    @Override
    protected String getService() {
        return Services.SHOP_SERVICE;
    }

    @Override
    protected String getMethod() {
        return "queryCheckItemInforById";
    }

    @Override
    protected Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("checkItemDirectoryId", CHECK_ITEM_ID);
        return params;
    }

    @Override
    protected void successData(String result) {
        // Replacing the map drops any ISBUY and copied entries from an earlier add, since every
        // onStart runs this again.
        itemInfo = ToolUtil.analyseJsonToMap(result);
        // A loaded item may go into the cart.
        isBuy = !itemInfo.isEmpty();
        if (!itemInfo.isEmpty()) {
            itemPriceView.setText(getResources().getString(R.string.renminbi)
                    + ToolUtil.changeString(itemInfo.get("DISCOUNT")));
            itemIconView.setImageURI(Uri.parse(ToolUtil.changeString(itemInfo
                    .get("BIGCHECKITEMPICTURE"))));
            // The content is HTML loaded as it is (not as a data URL, which would cut it at "#" or
            // "%"); the encoding is given both here and with the data.
            itemDetailView.getSettings().setDefaultTextEncodingName("UTF-8");
            itemDetailView.loadDataWithBaseURL(null, ToolUtil.changeString(itemInfo
                    .get("CHECKITEMCONTENT")), "text/html", "UTF-8", null);
        } else {
            // An empty reply only resets the picture; the price and content keep whatever they
            // showed before.
            itemIconView.setImageUri("");
        }
    }

    @Override
    protected boolean getLoginFlag() {
        return false;
    }

}
