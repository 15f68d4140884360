/*
 * Collects a three-part rating and a text review for one inspection order and submits it. The
 * order id arrives in the launching intent. Each time the screen starts, it queries the station
 * for that order and fills in the station's icon, name and address. Each rating row is a layout of
 * check views, and the index of the tapped child becomes the score. saveData checks that all three
 * scores and the text are set before sending them, with the order id, to the member service.
 */
package com.zalrovex.activity.myOrder.myCheckOrder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.checkBox.MyCheckView;
import com.zalrovex.widget.imageView.MyImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * FileName: CheckOrderCommentActivity
 * Description: 检测订单评论
 */
public class CheckOrderCommentActivity extends QueryDataActivity {

    /**
     * Read from the intent extras in receiveData; it stays null when the intent carries none, and
     * is then sent as-is in both requests.
     */
    private String CHECKORDERID;
    private MyImageView stationIconView;
    private TextView stationAddressView, stationNameView;
    private LinearLayout taiduLayout, zhiliangLayout, shijianLayout;
    private EditText commentView;
    /**
     * -1 marks a row with no choice yet; a tap stores the child index, so the first option gives 0
     * and the third gives 2.
     */
    private int taidu = -1, zhiliang = -1, shijian = -1;
    private Button sureButton;

    /**
     * Created with the activity, so the success toast and finish run on that thread's looper
     * whichever thread the web-service callback uses.
     */
    private Handler saveSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ToolUtil.ToastMessage("评论成功", ToolUtil.RIGHT);
            finish();
        }
    };

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();

        stationIconView = (MyImageView) findViewById(R.id.staticonIcon);
        stationAddressView = (TextView) findViewById(R.id.stationAddress);
        stationNameView = (TextView) findViewById(R.id.stationName);

        taiduLayout = (LinearLayout) findViewById(R.id.taiduLayout);
        zhiliangLayout = (LinearLayout) findViewById(R.id.zhiliangLayout);
        shijianLayout = (LinearLayout) findViewById(R.id.shijianLayout);

        commentView = (EditText) findViewById(R.id.commentView);
        sureButton = (Button) findViewById(R.id.sureButton);
    }

    @Override
    protected void bindWidgetListener() {
        super.bindWidgetListener();

        /* 态度 */
        for (int i = 0; i < taiduLayout.getChildCount(); i++) {
            final int position = i;
            MyCheckView view = (MyCheckView) taiduLayout.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoose(taiduLayout, position);
                    taidu = position;
                }
            });
        }
        /* 质量 */
        for (int i = 0; i < zhiliangLayout.getChildCount(); i++) {
            final int position = i;
            MyCheckView view = (MyCheckView) zhiliangLayout.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoose(zhiliangLayout, position);
                    zhiliang = position;
                }
            });
        }
        /* 时间 */
        for (int i = 0; i < shijianLayout.getChildCount(); i++) {
            final int position = i;
            MyCheckView view = (MyCheckView) shijianLayout.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoose(shijianLayout, position);
                    shijian = position;
                }
            });
        }

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters rapid repeat taps so one tap sends at most one comment request.
                if (!FastDoubleClickUtil.isFastDoubleClick()) {
                    saveData();
                }
            }
        });
    }

    @Override
    protected void receiveData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            CHECKORDERID = b.getString("CHECKORDERID");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running the query in onStart reloads the station header whenever the screen becomes
        // visible again, not just on first launch.
        queryData();
    }

    /* 选中 */
    private void setChoose(LinearLayout layout, int position) {
        // Checks only the tapped child and unchecks the rest, so each row acts as a single-choice
        // group.
        for (int i = 0; i < layout.getChildCount(); i++) {
            MyCheckView view = (MyCheckView) layout.getChildAt(i);
            if (i == position) view.setCheck(true);
            else view.setCheck(false);
        }
    }

    /* 存储信息 */
    private void saveData() {
        // Checks run in row order and stop at the first gap, so only one message shows per tap;
        // with no attitude score, for example, a missing quality score is not reported yet.
        if (taidu < 0) {
            ToolUtil.ToastMessage("请选择服务态度", ToolUtil.WRONG);
        } else if (zhiliang < 0) {
            ToolUtil.ToastMessage("请选择服务质量", ToolUtil.WRONG);
        } else if (shijian < 0) {
            ToolUtil.ToastMessage("请选择服务时间", ToolUtil.WRONG);
        } else if (ToolUtil.changeString(commentView.getText()).trim().length() == 0) {
            ToolUtil.ToastMessage("请填写评价", ToolUtil.WRONG);
        } else {
            Map<String, Object> dataMap = new HashMap<>();
            // Scores are sent as the 0-based option indexes, not as labels.
            dataMap.put("SERVICEATTITUDE", taidu);
            dataMap.put("SERVICEQUALITY", zhiliang);
            dataMap.put("SERVICETIME", shijian);
            // The untrimmed text, not the trimmed string, is put in the map and serialized.
            dataMap.put("COMMENTCONTENT", commentView.getText().toString());

            Map<String, String> map = new HashMap<>();
            map.put("CHECKORDERID", CHECKORDERID);
            // The scores and text travel as one JSON string under comment, separate from the plain
            // order-id parameter.
            map.put("comment", ToolUtil.mapToJson(dataMap));

            WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "addCommentForCheckOrder",
                    map, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void callBack(String result) {
                    // Success depends only on StringUtil.getContent returning s; every other
                    // result shows the failure toast.
                    if (StringUtil.getContent(result).equals("s")) {
                        saveSuccessHandler.sendEmptyMessage(0);
                    } else {
                        ToolUtil.ToastMessage("评论失败", ToolUtil.WRONG);
                    }
                }
            });
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.my_check_order_comment_activity;
    }

    @Override
    protected String getHeadTitle() {
        return "订单评价";
    }

    @Override
    protected String getService() {
        return Services.MEMBER_SERVICE;
    }

    @Override
    protected String getMethod() {
        return "queryCheckStationByCheckOrder";
    }

    @Override
    protected Map<String, String> getParams_2() {
        Map<String, String> map = new HashMap<>();
        map.put("CHECKORDERID", CHECKORDERID);
        return map;
    }

    @Override
    protected void successData(String result) {
        Map<String, Object> map = ToolUtil.analyseJsonToMap(result);
        stationIconView.setImageUri(map.get("CHECKSTATIONPATH"));
        stationNameView.setText(ToolUtil.changeString(map.get("JCZMC")));
        stationAddressView.setText(ToolUtil.changeString(map.get("DZ")));
    }
}
