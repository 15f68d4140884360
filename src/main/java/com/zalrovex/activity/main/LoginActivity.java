/*
 * Phone-and-code login screen that first asks the member service to send a one-time code to an
 * 11-character phone number, then logs in with that phone and code. After a successful code
 * request, a background MyThread ticks once a second into loadTimeHandler, which counts the code
 * button down from 60 and re-enables it at the end. Login runs setLoginInfo, then toLoginHandler,
 * then toLogin, then getLoginResult. On success it stores the user info and phone in SettingInfo,
 * initialises LoginUserInfo, tells the static LoginResultListener and closes. The phone field is
 * prefilled in turn from the saved "LoginCODE", saved instance state and the launching intent's
 * "phone" extra.
 */
package com.zalrovex.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrovex.R;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	/**
	 * Static, so it outlives any one screen; it is only ever called with true, after a successful
	 * login, and stays set until setLoginListener replaces it.
	 */
	private static LoginResultListener loginListener = null;
	private TextView titleView;
	private ImageView backView;
	private String phoneNumber;
	/**
	 * Holds the one-time code typed by the user; it is sent to the service as
	 * "phoneVerificationCode".
	 */
	private String password;
	private EditText phoneEditView;
	private EditText passwordEditView;
	private Button loginButton;
	private Button getCodeButton;

	private Thread timerThread;

	/**
	 * Seconds left in the resend countdown; loadTimeHandler lowers it by one per tick and resets
	 * it to 60 when the countdown ends.
	 */
	private int timer = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		bindWidgetId();
		bindWidgetListener();
		// Runs after bindWidgetListener has filled in the stored "LoginCODE", so a saved phone
		// number replaces it.
		if (null != savedInstanceState) {
			phoneEditView.setText(savedInstanceState.getString("PHONE_NUM"));
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			phoneEditView.setText(savedInstanceState.getString("PHONE_NUM"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle saveInsanceState) {

		// Only the phone number is kept across recreation; the typed code is not saved.
		saveInsanceState.putString("PHONE_NUM", ToolUtil.changeString(phoneEditView.getText()));
		super.onSaveInstanceState(saveInsanceState);
	}

	private void bindWidgetId() {
		titleView = (TextView) findViewById(R.id.headTitle);
		backView = (ImageView) findViewById(R.id.headLeftImage);
		phoneEditView = (EditText) findViewById(R.id.phoneNumView);
		passwordEditView = (EditText) findViewById(R.id.passwordView);
		loginButton = (Button) findViewById(R.id.loginBtn);
		getCodeButton = (Button) findViewById(R.id.forgetPassWordBtn);

	}

	/**
	 * 监听事件
	 */
	private void bindWidgetListener() {
		titleView.setText("登录");
		titleView.setVisibility(View.VISIBLE);
		titleView.getPaint().setFakeBoldText(true);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated fast taps are dropped so only one code request goes out.
				if (FastDoubleClickUtil.isFastDoubleClick()) {
					return;
				} else {
					queryVerificationCode();

				}

			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLoginInfo();
			}
		});

		// Prefills the phone number from the last successful login, which getLoginResult stores
		// under "LoginCODE".
		phoneEditView.setText(SettingInfo.getInstance().getString("LoginCODE", ""));

	}

	/**
	 * Runs after a successful code request: it shows the sent message and starts the countdown
	 * thread, which relies on isSecurity already being true.
	 */
	private Handler loadCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToolUtil.ToastMessage("动态密码已发送", ToolUtil.RIGHT);
			timerThread = new Thread(new MyThread());
			timerThread.start();
		}
	};

	public class MyThread implements Runnable {
		@Override
		public void run() {
			// isSecurity is read from this background thread without synchronization while the UI
			// thread writes it; the loop ends one tick after it turns false, and one more tick after
			// the loop resets the button even when the UI thread cleared the flag first.
			while (isSecurity) { // 在这里是否要获得同步锁
				try {
					Thread.sleep(1000);
					loadTimeHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			loadTimeHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * True while the resend countdown is running; the code-request callback sets it, and
	 * loadTimeHandler clears it when timer reaches 0.
	 */
	private boolean isSecurity = false;
	private Handler loadTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Worked count: the first tick shows 59 and the sixtieth shows 0 and clears the flag.
			// The thread's final message then takes the else branch, which restores the label,
			// enables the button and resets timer to 60.
			if (isSecurity) {
				timer--;
				getCodeButton.setEnabled(false);
				getCodeButton.setText(getResources().getString(R.string.registerCodeWait_str, timer));
				if (timer == 0) {
					isSecurity = false;
				}
			} else {
				getCodeButton.setText(getResources().getString(R.string.getRegisterCode_str));
				getCodeButton.setEnabled(true);
				timer = 60;
				timerThread = null;
			}
		}
	};

	private void queryVerificationCode() { // 手机号去空判断是否为合法手机号
		// Only the length of the trimmed text is checked, not whether it is all digits, and the
		// request sends the untrimmed text.
		if (ToolUtil.changeString(phoneEditView.getText()).trim().length() != 11) {
			ToolUtil.ToastMessage("请输入正确的电话号码", ToolUtil.WRONG);
		} else {

			// 调用接口查询手机验证码
			Map<String, String> params = new HashMap<String, String>();
			params.put("phoneNumber", ToolUtil.changeString(phoneEditView.getText()));
			WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "getPhoneVerificationCode", params, false,
					new WebServiceUtil.WebServiceCallBack() {
						@Override
						public void callBack(String result) {
							// 异步请求结果，通过handler更新UI
							String processResult = StringUtil.getResult(result);
							String content = StringUtil.getContent(result);
							// A null result code is ignored without any message; any code other
							// than "1" is only logged, so no countdown starts.
							if (processResult != null) {
								if (processResult.equals("1")) {
									isSecurity = true;
									loadCodeHandler.sendEmptyMessage(0);
								} else {
									MyLog.show("发送验证码请求错误，原因：" + content);
								}
							}
						}
					});

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so an intent extras bundle overwrites whatever the phone field
		// held; a bundle without "phone" gives null, which clears the field.
		receiveData();
	}

	private void receiveData() {
		Bundle b = getIntent().getExtras();
		if (b == null) {
			return;
		}
		phoneEditView.setText(b.getString("phone"));
	}

	private Handler toLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map<String, String> params = new HashMap<String, String>();
			// Reads the fields at the moment the message is handled, so it sends the values
			// setLoginInfo captured just before.
			params.put("phone", phoneNumber);
			params.put("phoneVerificationCode", password);
			toLogin(params);

		}
	};

	private void setLoginInfo() {
		phoneNumber = ToolUtil.changeString(phoneEditView.getText());
		password = ToolUtil.changeString(passwordEditView.getText());

		// The phone must be non-empty here, but its length is not checked the way
		// queryVerificationCode checks it.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToolUtil.ToastMessage("请输入手机号", ToolUtil.WRONG);
		} else if (TextUtils.isEmpty(password)) {
			ToolUtil.ToastMessage("请输入动态验证码", ToolUtil.RIGHT);
		} else {
			toLoginHandler.sendEmptyMessage(0);
		}
	}

	private void toLogin(Map<String, String> params) {
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "login", params, false,
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						// A null result is treated as a network failure; anything else is parsed
						// by getLoginResult.
						if (result == null) {
							Toast.makeText(LoginActivity.this, "访问服务失败,请检查网络", Toast.LENGTH_SHORT).show();
						} else {
							getLoginResult(result);
						}
					}
				});
	}

	private void getLoginResult(String result) {
		String processResult = StringUtil.getResult(result);
		String content = StringUtil.getContent(result);
		if (processResult != null) {
			if (processResult.equals("1")) {
				MyLog.show("登录返回的信息是：" + content);
				// Both values are stored before LoginUserInfo is initialised, the listener is told
				// and the screen finishes; the phone saved here is what bindWidgetListener shows
				// next time.
				SettingInfo.getInstance().addString(this, "loginUserInfo", content);
				SettingInfo.getInstance().addString(this, "LoginCODE", phoneNumber);
				LoginUserInfo.initInstance(this);
				if (null != loginListener) {
					loginListener.isLogin(true);
				}
				finish();
			} else {
				// A null result code falls through both branches without any message.
				ToolUtil.ToastMessage("登录失败", ToolUtil.WRONG);
			}
		}
	}

	public interface LoginResultListener {
		public void isLogin(boolean isLogin);
	}

	public static void setLoginListener(LoginResultListener listener) {
		loginListener = listener;
	}
}
