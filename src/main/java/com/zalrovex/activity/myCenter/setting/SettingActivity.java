/*
 * Builds the settings screen: it shows the installed version name, logs out on request, starts an
 * update check, opens the app-store listing and launches the about screen. Update results come
 * back through a Handler, which shows an up-to-date dialog only for message code 1. Logout sets
 * result code 1 before finishing, so the screen that started this one can react.
 */
package com.zalrovex.activity.myCenter.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.updateApp.UpdateAppUtil;
import com.zalrovex.widget.dialog.MyAlertDialog;

/**
 * FileName: SettingActivity
 * Description: 设置
 * <p>
 */
public class SettingActivity extends MyActivity {

    private TextView updateView;
    private Button cancelButton;

    /**
     * 获取更新结果：
     * 1表示已经是最新版本
     */
    private Handler udapteResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message code other than 1 produces no dialog from this screen.
            if (msg.what == 1) {
                showUpdateDialog(); //当前版本是最新版
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.setting_activity;
    }

    @Override
    protected void bindWidgetId() {
        updateView = (TextView) findViewById(R.id.updateTextView);
        cancelButton = (Button) findViewById(R.id.cancelButton);
    }

    @Override
    protected void bindWidgetListener() {
        setHeadTitle("设置");

        /* 退出登录 */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserInfo.getInstance().exitLogin(); //注销登录
                // Result 1 is the only signal the caller gets that the user logged out; setResult
                // must run before finish for the result to be delivered.
                setResult(1);
                finish();
            }
        });
        updateView.setText("当前版本 " + UpdateAppUtil.getVersionName(SettingActivity.this));

        /* 检查更新 */
        findViewById(R.id.checkUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap in quick succession is dropped, so one tap starts one check rather
                // than two at once.
                if (!FastDoubleClickUtil.isFastDoubleClick()) {
                    // The checker receives udapteResultHandler, which is how the up-to-date result
                    // reaches showUpdateDialog.
                    UpdateAppUtil update = new UpdateAppUtil(SettingActivity.this, udapteResultHandler);
                    update.checkUpdate();
                }
            }
        });

        /* 去点评点赞 */
        findViewById(R.id.commentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastDoubleClickUtil.isFastDoubleClick()) {
                    toCommentApp();
                }
            }
        });

        /* 关于页面 */
        findViewById(R.id.aboutJiadao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutJDActivity.class));
            }
        });
    }

    /* 弹出最新版本对话框 */
    private void showUpdateDialog() {
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.show();
        dialog.setTitle("检查版本");
        dialog.setMessage("当前版本是最新版本");
        dialog.setPositiveButton("知道了");
    }

    /* 去点评点赞 */
    private void toCommentApp() {
        try {
            // The market scheme opens this app's own store listing, keyed by the running package
            // name.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Reached when no installed app handles the market URI, since startActivity then
            // throws.
            ToolUtil.ToastMessage("没有找到\u201C安途优选\u201D", ToolUtil.WRONG);
        }
    }
}
