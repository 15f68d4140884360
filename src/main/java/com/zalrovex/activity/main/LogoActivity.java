/*
 * Launch screen that decides, by comparing the stored "VERSION" with the current version name,
 * whether to show a swipeable three-image guide or a plain logo. Either way it registers a
 * one-shot location receiver, starts LocationService, initialises LocationInfo, then registers
 * with ExitApplication, starts an update check and runs the logger. Any message that reaches
 * mHandler goes on to toLoginHandler, which waits 1.5 seconds and opens MainActivity. While the
 * guide is showing, user_first stays true and blocks that path, so only the guide's enter button
 * moves on.
 */
package com.zalrovex.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrovex.R;
import com.zalrovex.adapter.PhotoLogoAdapter;
import com.zalrovex.log.LoggerHandler;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.service.LocationService;
import com.zalrovex.utils.ExitApplication;
import com.zalrovex.utils.updateApp.UpdateAppUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * App启动画面，判断App版本是否为最新版本。
 */
public class LogoActivity extends Activity {
	private Collection<Integer> photos = new ArrayList<Integer>();
	private ViewPager photoView;
	private LinearLayout imageNumBar;
	private Button toLoginButton;
	/**
	 * Index of the guide page last selected; it starts the pager on the first page.
	 */
	private int showIndex = 0;
	private FrameLayout logoLayout;
	private ImageView logoView;
	private static final int GUI_THREADING_NOTIFIER = 0;
	private static final int GUI_STOP_NOTIFIER = 1;

	private Handler toLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Sleeps on the thread the handler runs on before navigating.
				Thread.sleep(1500);
				toMainActivity();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};

	private static final String NEW_VERSION = "version";
	private static final String NEW_VERSION_DESC = "versionDesc";
	private static final String NEW_VERSION_DATE = "versionDate";

	/**
	 * True while the first-run guide is shown; toMainActivity does nothing until the enter button
	 * clears it.
	 */
	private boolean user_first = false;

	private LoggerHandler loggerHandler = new LoggerHandler(this);

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Switches to the fade animations right after posting the navigation message.
			toLoginHandler.sendEmptyMessage(0);
			LogoActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	};
	Handler progressBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUI_THREADING_NOTIFIER:
				break;
			case GUI_STOP_NOTIFIER:
				break;
			}
		}
	};

	/**
	 * 设置定位服务
	 */
	private void setService() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("locationAction");
		// The receiver is registered before the service starts and before init runs the update
		// check.
		registerReceiver(new LocationBroadcastReceiver(), intentFilter);

		Intent intent = new Intent();
		intent.setClass(LogoActivity.this, LocationService.class);
		this.startService(intent);
		LocationInfo.initInstance(getApplicationContext());
		init();
	}

	/**
	 * 跳到主页面
	 */
	private void toMainActivity() {
		// finish() removes this screen, so Back from MainActivity does not return to the splash.
		if (!user_first) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * 预先设置logo图片源
	 */
	private void setPhotoSource() {
		photos.add(R.drawable.logo1);
		photos.add(R.drawable.logo2);
		photos.add(R.drawable.logo3);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_activity);
		// The photos must be filled before firstLogo, which sizes the pager and the indicator dots
		// from them.
		setPhotoSource();

		logoView = (ImageView) findViewById(R.id.logo);

		// 判断是否是第一次使用当前版本的App。
		user_first = !SettingInfo.getInstance().getString("VERSION", "")
				.equals(UpdateAppUtil.getVersionName(this));
		firstLogo();
		setService();
	}

	/**
	 * 项目图片数量按钮点亮。
	 */
	private void imageNumBarChoose(int flag) {
		// Lights the dot at index flag green and greys all the others; every child is an ImageView
		// added by firstLogo.
		for (int i = 0; i < imageNumBar.getChildCount(); i++) {
			ImageView view = (ImageView) imageNumBar.getChildAt(i);
			if (i == flag) {
				view.setImageResource(R.drawable.greencricle);
			} else {
				view.setImageResource(R.drawable.graycricle);
			}
		}
	}

	/**
	 * 第一次使用APP显示介绍版本 滑到最后一页出现按钮点击进入app
	 */
	private void firstLogo() {
		if (user_first) {
			logoView.setVisibility(View.GONE);
			logoLayout = (FrameLayout) findViewById(R.id.logo_panel);
			photoView = (ViewPager) findViewById(R.id.mainViewPager);
			toLoginButton = (Button) findViewById(R.id.loginButton);
			imageNumBar = (LinearLayout) findViewById(R.id.imageNumBar);
			toLoginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					user_first = false;
					toMainActivity();
				}
			});

			// 设置版本信息。
			SettingInfo.getInstance().addBoolean(this, "APP_RUN_FIRST", false);
			SettingInfo.getInstance().addBoolean(this, "NEW_VERSION", false);
			// The version is recorded as soon as the guide appears, so the next launch shows the
			// logo even if the user never taps the enter button.
			SettingInfo.getInstance().addString(this, "VERSION", UpdateAppUtil.getVersionName(this));
			logoLayout.setVisibility(View.VISIBLE);
			photoView.setAdapter(new PhotoLogoAdapter(this, photos));
			photoView.setCurrentItem(showIndex);
			imageNumBar.removeAllViews();
			// Adds one empty dot per photo (three here); imageNumBarChoose sets their images.
			for (int i = 0; i < photos.size(); i++) {
				ImageView iv = new ImageView(this);
				iv.setPadding(10, 10, 10, 20);
				imageNumBar.addView(iv);
			}
			imageNumBarChoose(0);
			// With a single page, onPageSelected would never report the last page, so the button
			// is shown at once.
			if (photos.size() == 1) {
				toLoginButton.setVisibility(View.VISIBLE);
			}
			photoView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					showIndex = arg0;
					// The enter button appears only on the last page, index 2 for three photos,
					// and hides again if the user swipes back.
					if (arg0 == photos.size() - 1) {
						toLoginButton.setVisibility(View.VISIBLE);
					} else {
						toLoginButton.setVisibility(View.GONE);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					// The position passed here is the leftmost page in view, so the lit dot
					// follows the drag.
					imageNumBarChoose(arg0);
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			logoView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		ExitApplication.getInstance().addActivity(this);

		// mHandler is handed to the update checker; only a message from it leads on to navigation.
		UpdateAppUtil updateApp = new UpdateAppUtil(LogoActivity.this, mHandler);
		updateApp.checkUpdate();
		loggerHandler.handle();
	}

	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("locationAction")) {
				intent.getStringExtra("NAME");
				// The receiver removes itself after the first "locationAction" broadcast, so later
				// ones are not received here.
				unregisterReceiver(this);
			}
		}
	}

}
