/*
 * Runs a prize wheel. Each onStart queries queryUserLotteryCount and stores the remaining draws in
 * num. Binding the listeners also starts a background loop that, until flag is cleared, asks a
 * main-thread handler about every 2.3 seconds to fetch and show the latest winner, then clears the
 * text. A tap on start, when the wheel is idle and num is positive, calls queryUserAwardsLevel.
 * loadHandler turns the returned level into a wheel sector, spins imageView, reloads the count and
 * starts a countdown that restores the button's focus; the animation listener then shows a coupon
 * dialog for levels 1 to 3.
 */
package com.zalrovex.activity.homePage.lucky;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.myCenter.myCoupon.MyCouponQueryActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;
import com.zalrovex.widget.myView.LuckyPanView;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽奖界面
 * <p/>
 * 功能列表：
 * <p/>
 * 1.用户抽奖
 */
public class LuckyActivity extends QueryDataActivity {
    private LuckyPanView mLuckyPanView;// 大转盘
    private ImageView imageView;// 转盘
    private ImageView startButton;// 开始按钮
    private TextView luckyNumView;// 抽奖次数
    private Button couponButton; // 查询优惠券按钮
    private TextView luckyResultView;// 中奖结果

    /**
     * Remaining draws from the last count query, clamped so that a negative reply reads as 0; the
     * start button refuses to draw while it is 0.
     */
    private int num = 0; // 这个人的抽奖次数

    /**
     * Stays 0, so every spin starts from angle 0 rather than from where the last one stopped.
     */
    long startDegree = 0;// 起始角度
    long degree = 0;// 转动的角度

    /**
     * resultNum is set in loadHandler before start() runs, so at the end of each spin this shows
     * the dialog for that draw's level.
     */
    private Animation.AnimationListener al = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            showResultDialog(resultNum);
        }
    };// 动画结束时显示抽奖结果

    private Handler startHandler = new Handler() { // 开始业务线程

        public void handleMessage(Message msg) {
            // A new polling thread is started each time this handler runs; it loops until flag is
            // cleared in finish() or onDestroy().
            luckyThread = new Thread(new LuckyThread());
            luckyThread.start();
        }

    };

    private Thread luckyThread;

    /**
     * Written on the main thread and read by LuckyThread, hence volatile; it starts true and is
     * only ever set false, which ends the loop for good.
     */
    private volatile boolean flag = true;

    /**
     * Runs 2 seconds after each fetch request from LuckyThread, blanking the winner line until the
     * next reply fills it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            luckyResultView.setText("");
        }

    };

    /**
     * The call is made with an empty parameter map; its reply is forwarded as a message to
     * loadSuccessHandler, which parses and shows it.
     */
    private Handler loadResultHandler = new Handler() {

        public void handleMessage(Message msg) {
            Map<String, String> params = new HashMap<String, String>();
            WebServiceUtil.callWebService(LuckyActivity.this,
                    Services.MEMBER_SERVICE, "getNewAwardUser", params, true,
                    false, new WebServiceUtil.WebServiceCallBack() {
                        @Override
                        public void callBack(String result) {
                            Message msg = Message.obtain(loadResultHandler);
                            msg.obj = result;
                            loadSuccessHandler.sendMessage(msg);
                        }
                    });
        }

    };

    private Handler loadSuccessHandler = new Handler() {

        public void handleMessage(Message msg) {
            Map<String, Object> lucky = ToolUtil.analyseJsonToMap(ToolUtil
                    .changeString(msg.obj));
            // An empty map leaves the line blank; otherwise the line reads phone, a run of spaces,
            // then award money, and a missing key appends the text null.
            if (!lucky.isEmpty()) {
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append(lucky.get("PHONE")).append(
                        "                        ").append(
                        lucky.get("AWARDMONEY"));
                luckyResultView.setText(strBuffer.toString());
            }
        }

    };

    /**
     * Countdown in seconds before the start button becomes focusable again; each tap resets it to
     * 2 and MyThread decrements it.
     */
    private int timer = 3;

    private Handler loadTimeHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Only the tick that reaches 0 acts; starting from 2, this happens about 2 seconds
            // after the draw reply arrives.
            if (timer == 0) {
                startButton.setFocusable(true);
                startButton.setFocusableInTouchMode(true);
            }
        }

    };

    public class MyThread implements Runnable {
        public void run() {
            // Each pass sleeps a second, decrements and notifies: 2 becomes 1, then 0, and the
            // loop exits. An interrupt skips that pass's decrement and the loop tries again.
            while (timer > 0) {
                try {
                    Thread.sleep(1000);
                    timer--;
                    loadTimeHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Thread timerThread;

    @Override
    public void onStart() {
        super.onStart();
        queryData();
    }

    @Override
    protected void bindWidgetId() {
        super.bindWidgetId();
        mLuckyPanView = (LuckyPanView) findViewById(R.id.luckyPan);
        imageView = (ImageView) findViewById(R.id.zhuangpan);
        startButton = (ImageView) findViewById(R.id.startButton);
        luckyNumView = (TextView) findViewById(R.id.luckyNum);
        couponButton = (Button) findViewById(R.id.headRightBtn);
        luckyResultView = (TextView) findViewById(R.id.luckyResult);
    }

    @Override
    protected void bindWidgetListener() {
        super.bindWidgetListener();
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The reset happens before the double-click check, so even an ignored tap sets the
                // countdown back to 2.
                timer = 2;
                if (FastDoubleClickUtil.isFastDoubleClick()) {
                    return;
                }
                // A draw is allowed only when the wheel is idle and at least one draw is left.
                // The wheel that spins is imageView (see start), so its animation is the one checked.
                if ((imageView.getAnimation() == null || imageView.getAnimation().hasEnded()) && num > 0) {
                    // Focus stays off until the countdown started by loadHandler reaches 0.
                    startButton.setFocusable(false);
                    startButton.setFocusableInTouchMode(false);
                    queryLucky();
                } else {
                    ToolUtil.ToastMessage("您没有抽奖机会", ToolUtil.WRONG);
                }
            }
        });
        couponButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LuckyActivity.this,
                        MyCouponQueryActivity.class);
                startActivity(intent);
            }

        });

        // Starts the winner polling loop once the views it writes to are bound.
        startHandler.sendEmptyMessage(0);

        // 展示规则
        findViewById(R.id.luckyRule).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LuckyActivity.this,
                                LuckyRuleActivity.class));
                    }
                });
    }

    private void start(int sector) {

        long perAngle = 36; // 一个区所占角度
        long sectionalAngle = 18; // 所选转的度数区域内部的逻辑中心区域

        // Five full turns (1800), then sector times 36 degrees, then 18 to land mid-sector.
        // Example: sector 4 gives 1800 + 144 + 18 = 1962.
        long targetFrom = 1800 + sector * perAngle + sectionalAngle;

        degree = (degree + targetFrom) % 360;
        System.out.println("转动度数    " + targetFrom);
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree,
                targetFrom, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // 计算旋转时间：每整圈增加500毫秒
        double time = 5.0 + targetFrom / 360;

        // targetFrom / 360 is long division before it becomes a double: sector 4 gives 1962 / 360
        // = 5, time 10.0 and 5000 ms, and every sector used here (0, 1, 3, 4) also gives 5000 ms.
        long result = (long) (time * 500);

        rotateAnimation.setDuration(result);

        // Keeps the wheel at its end angle after the spin; the next spin still begins from
        // startDegree.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(this,
                android.R.anim.accelerate_decelerate_interpolator);

        rotateAnimation.setAnimationListener(al);
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * Returns (startAngle + 90) mod 360, so 300 gives 30; the loop only prints and does not change
     * the result.
     */
    public long calInExactArea(long startAngle) {
        // 根据结束的角度，确定在哪个区域
        long rotate = startAngle + 90;
        rotate = (long) (rotate % 360.0);// 格式化0-360

        for (int i = 0; i < 10; i++) {
            long from = 360 - (i + 1) * (36);
            long to = (360 + from - i * (36));
            if ((rotate > from) && rotate < to) {
                System.out.println("选中的是第 " + i + "个 ");
            }
        }
        return rotate;
    }

    /**
     * 查询抽奖结果
     */
    protected void queryLucky() {
        Map<String, String> params = new HashMap<String, String>();
        WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
                "queryUserAwardsLevel", params,
                new WebServiceUtil.WebServiceCallBack() {
                    @Override
                    public void callBack(String result) {
                        // Result 1 means a level came back in the content, and that level goes to
                        // loadHandler; any other result only reloads the draw count, so the wheel
                        // does not spin.
                        if (StringUtil.getResult(result).equals("1")) {
                            Message msg = Message.obtain(loadHandler);
                            msg.arg1 = ToolUtil.changeInteger(StringUtil.getContent(result));
                            loadHandler.sendMessage(msg);
                        } else {
                            queryData();
                        }
                    }
                });
    }

    /**
     * Level of the latest draw; loadHandler writes it before the spin starts and the animation
     * listener reads it when the spin ends.
     */
    private int resultNum = 0;

    private Handler loadHandler = new Handler() {

        public void handleMessage(Message msg) {
            resultNum = msg.arg1;
            // Level to sector: 1 stays on sector 1, 2 lands on 4, 3 on 3, and any other level on
            // sector 0. showResultDialog later reads the level, not the sector.
            switch (msg.arg1) {
                case 1:
                    start(1);
                    break;
                case 2:
                    start(4);
                    break;
                case 3:
                    start(3);
                    break;
                default:
                    start(0);
                    break;
            }
            // Reloads the draw count while the wheel turns, then starts a fresh countdown thread
            // for this draw.
            queryData();
            timerThread = new Thread(new MyThread());
            timerThread.start();
            // Sent at once, this tick does nothing unless timer is already 0.
            loadTimeHandler.sendEmptyMessage(0);
        }

    };

    @Override
    protected int getContentView() {
        return R.layout.lucky_activity;
    }

    @Override
    protected String getHeadTitle() {
        return "抽奖";
    }

    @Override
    protected String getService() {
        return Services.MEMBER_SERVICE;
    }

    @Override
    protected String getMethod() {
        return "queryUserLotteryCount";
    }

    @Override
    protected Map<String, String> getParams_2() {
        return new HashMap<String, String>();
    }

    @Override
    protected void successData(String result) {
        num = ToolUtil.changeInteger(StringUtil.getContent(result));
        if (num < 0) {
            num = 0;
        }
        luckyNumView.setText(ToolUtil.changeString(num));
    }

    /**
     * Coupon value per level, indexed by level - 1: level 1 gives 20, 2 gives 10 and 3 gives 5.
     */
    private int[] couponNum = {20, 10, 5};

    private void showResultDialog(int position) {
        // Only levels 1 to 3 win a coupon; any other level stops the wheel on sector 0 with no prize.
        if (position < 1 || position > couponNum.length) {
            return;
        }
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.show();
        dialog.setTitle("恭喜");
        dialog.setMessage("恭喜你，获得 " + couponNum[(position - 1)] + "元优惠券一张");
        dialog.setPositiveButton("确定");
    }

    @Override
    public void finish() {
        // LuckyThread checks this only at the top of its next pass, so it may still send one more
        // fetch and one more clear before stopping.
        flag = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish (a rotation), the polling loop must end as well.
        flag = false;
        super.onDestroy();
    }

    private class LuckyThread implements Runnable {
        @Override
        public void run() {
            // One pass requests a winner fetch, waits 2 s, requests a clear and waits 0.3 s. An
            // interrupt is only printed; the loop ends solely when flag is false.
            while (flag) {
                try {
                    loadResultHandler.sendEmptyMessage(0);
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(0);
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
