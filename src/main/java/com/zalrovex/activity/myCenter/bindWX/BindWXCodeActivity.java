/*
 * Shows a QR code for a WeChat authorization link whose redirect address carries the logged-in
 * user's phone number, and saves that code to the device gallery on request. drawQRCode builds the
 * link and renders it to a JPEG on a worker thread, then on the UI thread decodes the file into
 * qrCodeBitmap and displays it. The save button copies qrCodeBitmap into external storage and
 * registers it with MediaStore, and the downing flag, cleared through myHandler, lets only one
 * save run at a time.
 */
package com.zalrovex.activity.myCenter.bindWX;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.constants.Services;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.utils.qrCode.QRCodeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码名片
 * 
 */

public class BindWXCodeActivity extends MyActivity {

	private ImageView codeImageView;
	private Button downButton;
	private Bitmap qrCodeBitmap;
	private String URL;
	private String urlStr;
	private boolean downing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected int getContentView() {
		return R.layout.bind_wx_code_activity;
	}

	protected void bindWidgetId() {
		codeImageView = (ImageView) findViewById(R.id.imageIcon);
		downButton = (Button) findViewById(R.id.sureButton);
	}

	protected void bindWidgetListener() {
		setHeadTitle("二维码名片");
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		ViewGroup.LayoutParams lp = codeImageView.getLayoutParams();
		// The square side is three fifths of the screen width, multiplied before dividing: a width
		// of 1080 gives 1080*3/5 = 648 for both sides.
		lp.height = DeviceUtil.getWidth(this) * 3 / 5;
		lp.width = DeviceUtil.getWidth(this) * 3 / 5;
		codeImageView.setLayoutParams(lp);

		downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("downing   " + downing);
				// downing blocks repeated taps while a save is in progress; myHandler clears it
				// once the save has ended. Nothing is saved before the QR code is drawn.
				if (!downing && qrCodeBitmap != null) {
					downing = true;
					saveImageToGallery(getApplicationContext(), qrCodeBitmap);
				}
			}
		});
		drawQRCode();
	}

	private void drawQRCode() {
		URL = "http://pay.example/weixin/PayCallback/redBag.do";
		// The redirect address with its phone query is percent-encoded so its own ? and = stay
		// inside the redirect_uri value instead of splitting the outer query string.
		urlStr = "https://open.weixin.qq.com/connect/oauth2/authorize?appid="
				+ "YOUR_WECHAT_APP_ID" + "&redirect_uri="
				+ URLEncoder.encode(URL + "?phone=" + LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum())
				+ "&response_type=code&scope=snsapi_userinfo&state=1#wechat_redirect";

		// A millisecond timestamp names the file, so each draw writes a new JPEG under the root
		// chosen by getFileRoot.
		final String filePath = getFileRoot(this) + File.separator + "qr_"
				+ System.currentTimeMillis() + ".jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Renders urlStr at 800 by 800 into filePath, also passing the decoded
					// app_icon drawable; the view updates only on success, and a WriterException
					// is only printed, leaving the image empty.
					boolean success = QRCodeUtil.createQRImage(
							urlStr,
							800,
							800,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.app_icon), filePath);
					if (success) {
						BindWXCodeActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// qrCodeBitmap stays null until this runs; a save tap before
								// the image is drawn does nothing.
								qrCodeBitmap = BitmapFactory.decodeFile(filePath);
								codeImageView.setImageBitmap(qrCodeBitmap);
							}
						});

					}
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Calls the member service's getRecommandUrl method; only a result code of "1" stores the
	 * content as URL and posts to successHandler, which runs drawQRCode on the main thread.
	 */
	private void queryUrl() {
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE,
				"getRecommandUrl", params, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						if (StringUtil.getResult(result).equals("1")) {
							URL = StringUtil.getContent(result);
							successHandler.sendEmptyMessage(0);
						}
					}
				});
	}
	
	private Handler successHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			drawQRCode();
		}
	};
	
	/**
	 * Receives a message after every save attempt, success or failure, and clears downing so the
	 * button accepts the next tap; because the message is posted, the reset runs after the current
	 * click handling returns.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			downing = false;
			downButton.setFocusable(false);
			downButton.setFocusableInTouchMode(false);
		}
	};

	/**
	 * Uses the app-specific external files folder when storage is mounted and that folder is
	 * available, otherwise internal app storage.
	 */
	private String getFileRoot(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Runs on the calling thread, which for the button is the UI thread. Writes the bitmap as a
	 * timestamp-named JPEG at quality 100 in a jdic folder at the external storage root, toasts
	 * the outcome, then inserts the file into MediaStore and broadcasts a scan of the storage
	 * root.
	 */
	public void saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"jdic");
		// mkdir creates only this one folder, whose parent is the external storage root itself.
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			ToolUtil.ToastMessage("下载成功", ToolUtil.RIGHT);
			myHandler.sendEmptyMessage(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToolUtil.ToastMessage("下载失败", ToolUtil.WRONG);
			myHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			ToolUtil.ToastMessage("下载失败", ToolUtil.WRONG);
			myHandler.sendEmptyMessage(0);
		}
		// 其次把文件插入到系统图库
		try {
			// This insert and the scan broadcast run whatever the write's result; a
			// FileNotFoundException here is only printed.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
	}
}
