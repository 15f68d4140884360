/*
 * Base activity for screens that load their data from a web service. onCreate sets the layout,
 * finds the header, sets the title and back action, then calls receiveData. queryData passes
 * getService, getMethod, getParams_2 and getLoginFlag to WebServiceUtil.callWebService. The
 * callback posts the result to successHandler, which converts it with ToolUtil.changeString and
 * hands it to successData. Nothing in this class calls queryData itself; subclasses decide when to
 * start a query.
 */
package com.zalrovex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.Map;

/**
 * 查询数据统一初始化页面
 */
public abstract class QueryDataActivity extends Activity {

    protected TextView titleView;//头部名称标题

    protected ImageView backView;//返回按键

    /**
     * Built during instance construction on the UI thread, so it is bound to that thread's Looper
     * and successData runs there, whichever thread delivers the callback.
     */
    protected Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String szData = ToolUtil.changeString(msg.obj);
            successData(szData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        bindWidgetId();
        bindWidgetListener();
        receiveData();
    }

    protected void receiveData() {
    }

    /**
     * 绑定控件ID
     */
    protected void bindWidgetId() {
        titleView = (TextView) findViewById(R.id.headTitle);
        backView = (ImageView) findViewById(R.id.headLeftImage);
    }

    /**
     * 绑定控件监听事件
     */
    protected void bindWidgetListener() {
        // getHeadTitle must not return null, because setHeadTitle trims it.
        setHeadTitle(getHeadTitle());

        titleView.getPaint().setFakeBoldText(true);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backListener();
            }
        });
    }

    /**
     * 设置标题
     * @param title
     */
    protected void setHeadTitle(String title) {
        if (title.trim().length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取视图
     * @return
     */
    protected abstract int getContentView();

    /**
     * 获取标题
     * @return
     */
    protected abstract String getHeadTitle();

    /**
     * 查询数据
     * webService服务名称
     * webService方法名称
     * webService传入链接参数
     */
    protected void queryData() {
        WebServiceUtil.callWebService(QueryDataActivity.this, getService(), getMethod(), getParams_2(), getLoginFlag(),
                new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        // Message.obtain takes a pooled message already targeted at
                        // successHandler; the raw result travels in obj.
                        Message msg = Message.obtain(successHandler);
                        msg.obj = result;
                        successHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 查询连接
     * @return
     */
    protected abstract String getService();

    protected abstract String getMethod();

    protected abstract Map<String, String> getParams_2();

    /**
     * Passed to callWebService as the login flag; subclasses override this to send false.
     */
    protected boolean getLoginFlag(){
        return true;
    }

    /**
     * 返回事件
     */
    protected void backListener() {
        finish();
    }

    /**
     * 成功
     */
    protected abstract void successData(String result);
}
