/*
 * Shows one inspection order: the car, the chosen station if there is one, and either the itemized
 * checks or a single package with its prices. receiveData reads the order id and only then starts
 * the query, so an intent without extras loads nothing. successData fills the screen from the
 * parsed reply, which carries the car fields, optional station fields, an ISCOMBO flag, the
 * CHECKITEMS list and the amounts. Some summary prices are computed here and the rest are taken
 * from the reply.
 */
package com.zalrovex.activity.myOrder.myCheckOrder;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.adapter.MySimpleAdapter;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;
import com.zalrovex.widget.listView.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * FileName: MyCheckOrderDetailActivity
 * Description: 订单详情--检测列表
 * <p>
 */
public class MyCheckOrderDetailActivity extends QueryDataActivity {

    private String CHECKORDERID;
    private LinearLayout carLayout, stationLayout;
    private MyImageView stationIconView;
    private TextView carNumView, carPlateColorView, stationNameView, stationAddressView;

    private MyImageView carLogoView;
    private TextView carNameView, carCXView, carPLView, carSCNFView;
    private LinearLayout comboLayout, itemLayout;

    private MyImageView comboIconView;
    private TextView comboNameView, comboOldPriceView, comboNowPriceView;

    private MListView itemListView;
    private TextView allPriceView, orderPriceView, payPriceView, orderCodeView, orderDateView;

    /**
     * Starts empty and is replaced by each parsed reply, which resetCarInfo then reads.
     */
    private Map<String, Object> orderData = new HashMap<>();

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();

        carLayout = (LinearLayout) findViewById(R.id.carLayout);
        stationLayout = (LinearLayout) findViewById(R.id.stationLayout);

        stationIconView = (MyImageView) findViewById(R.id.staticonIcon);
        carNumView = (TextView) findViewById(R.id.carNumber);
        carPlateColorView = (TextView) findViewById(R.id.carPlateColor);
        stationNameView = (TextView) findViewById(R.id.stationName);
        stationAddressView = (TextView) findViewById(R.id.stationAddress);

        carLogoView = (MyImageView) findViewById(R.id.carBrandLogo);
        carNameView = (TextView) findViewById(R.id.carBrandName);
        carCXView = (TextView) findViewById(R.id.carVersion);
        carPLView = (TextView) findViewById(R.id.carOut);
        carSCNFView = (TextView) findViewById(R.id.carCreateDate);

        comboLayout = (LinearLayout) findViewById(R.id.comboLayout);
        comboIconView = (MyImageView) findViewById(R.id.comboIcon);
        comboNameView = (TextView) findViewById(R.id.comboName);
        comboOldPriceView = (TextView) findViewById(R.id.comboOldPrice);
        comboNowPriceView = (TextView) findViewById(R.id.comboNowPrice);

        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        itemListView = (MListView) findViewById(R.id.itemListView);
        allPriceView = (TextView) findViewById(R.id.allPrice);
        orderPriceView = (TextView) findViewById(R.id.orderPrice);
        payPriceView = (TextView) findViewById(R.id.payPrice);
        orderCodeView = (TextView) findViewById(R.id.orderCode);
        orderDateView = (TextView) findViewById(R.id.orderDate);
    }

    @Override
    protected int getContentView() {
        return R.layout.my_check_order_detail_activity;
    }

    @Override
    protected String getHeadTitle() {
        return getResources().getString(R.string.myCheckOrderDetailActivity_title);
    }

    @Override
    protected void receiveData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            CHECKORDERID = b.getString("CHECKORDERID");
            // The query starts only after CHECKORDERID is set, since getParams_2 reads it.
            queryData();
        }
    }

    @Override
    protected String getService() {
        return Services.MEMBER_SERVICE;
    }

    @Override
    protected String getMethod() {
        return "queryOrderDes";
    }

    @Override
    protected Map<String, String> getParams_2() {
        Map<String, String> map = new HashMap<>();
        map.put("CHECKORDERID", CHECKORDERID);
        return map;
    }

    /* 车辆信息 */
    private void resetCarInfo() {
        carLogoView.setImageUri(ToolUtil.changeString(orderData.get("CARBRANDPATH")));
        carNameView.setText(ToolUtil.changeString(orderData.get("CS")));
        carCXView.setText("─" + ToolUtil.changeString(orderData.get("CX")));
        carPLView.setText(ToolUtil.changeString(orderData.get("PL")));
        carSCNFView.setText(ToolUtil.changeString(orderData.get("SCNF")));
        carNumView.setText(ToolUtil.changeString(orderData.get("CPH")));
        try {
            // PZYS is used as an index into MyConstants.CAR_COLOR; an out-of-range value throws,
            // and the catch leaves the plate-color text unchanged while the other car fields stay
            // set.
            carPlateColorView.setText("(" + MyConstants.CAR_COLOR[ToolUtil.changeInteger(orderData.get("PZYS"))] + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void successData(String result) {
        orderData = ToolUtil.analyseJsonToMap(result);

        // An empty parsed map skips all filling, leaving the views as laid out.
        if (!orderData.isEmpty()) {
            resetCarInfo();
            /* 检测站信息 */
            if (ToolUtil.changeString(orderData.get("JCZID")) != null
                    && ToolUtil.changeString(orderData.get("JCZID")).trim().length() > 0) {
                stationLayout.setVisibility(View.VISIBLE);
                // The station icon goes through Uri.parse and setImageURI, unlike the other
                // images, which use setImageUri.
                stationIconView.setImageURI(Uri.parse(ToolUtil.changeString(orderData.get("PATH"))));
                stationNameView.setText(ToolUtil.changeString(orderData.get("JCZMC")));
                stationAddressView.setText(ToolUtil.changeString(orderData.get("DZ")));
                try {
                    // Writes the same plate fields as resetCarInfo, catching an out-of-range color
                    // index here.
                    carNumView.setText(ToolUtil.changeString(orderData.get("CPH")));
                    carPlateColorView.setText("(" + MyConstants.CAR_COLOR[ToolUtil.changeInteger(orderData.get("PZYS"))] + ")");
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                stationLayout.setVisibility(View.GONE); //没有选择检测站
            }
            /* 检测项目或套餐 */
            double payPrice = 0;
            // ISCOMBO false, as read by changeBoolean, selects the itemized layout and hides the
            // package block; true does the reverse.
            if (!ToolUtil.changeBoolean(orderData.get("ISCOMBO"))) {
                comboLayout.setVisibility(View.GONE);
                itemLayout.setVisibility(View.VISIBLE);

                // Each CHECKITEMS entry supplies PATH, CHECKITEM and CHECKFEE to the icon, name
                // and price of one row.
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) orderData.get("CHECKITEMS");
                MySimpleAdapter adapter = new MySimpleAdapter(this, list, R.layout.my_check_order_query_item_item,
                        new String[]{"PATH", "CHECKITEM", "CHECKFEE"},
                        new int[]{R.id.imageIcon, R.id.itemName, R.id.itemPrice});
                itemListView.setAdapter(adapter);

                for (Map<String, Object> map : list) {
                    // For example, fees of 50 and 30 give a payPrice of 80.0, shown both as the
                    // total and as the order price.
                    payPrice += ToolUtil.changeDouble(map.get("CHECKFEE"));
                }
                // allPrice belongs to the itemized layout, so the package case leaves it
                // untouched.
                allPriceView.setText(ToolUtil.changeString(payPrice));
            } else {
                comboLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.GONE);

                // In the package case only the first CHECKITEMS entry is read; its CHECKFEE is the
                // original price and DISCOUNT the current one.
                Map<String, Object> comboMap = ((ArrayList<Map<String, Object>>) orderData.get("CHECKITEMS")).get(0);
                comboIconView.setImageUri(comboMap.get("PATH"));
                comboNameView.setText(ToolUtil.changeString(comboMap.get("CHECKITEM")));
                comboOldPriceView.setText(ToolUtil.changeString(comboMap.get("CHECKFEE")));
                comboNowPriceView.setText(ToolUtil.changeString(comboMap.get("DISCOUNT")));
                payPrice = ToolUtil.changeDouble(comboMap.get("DISCOUNT"));
            }
            orderPriceView.setText(ToolUtil.changeString(payPrice));
            // The paid amount comes straight from MONEY in the reply, not from payPrice, so the
            // two shown values can differ.
            payPriceView.setText(ToolUtil.changeString(orderData.get("MONEY")));
            // Upper-casing happens only on display; orderData keeps the id as received.
            orderCodeView.setText(ToolUtil.changeString(orderData.get("CHECKORDERID")).toUpperCase());
            orderDateView.setText(ToolUtil.changeString(orderData.get("CHECKORDEDATE")));
        }
    }
}
