/*
 * Runs the update check as a chain of asynchronous steps. A max-version query comes first; only
 * when the server's version is newer does a force-update query follow, then a notice dialog, then
 * an optional download on a worker thread and an install prompt. Each path ends with one message
 * to the caller's Handler, using the codes listed on the class. Fields filled by earlier steps,
 * namely the new version, the package URL and the force flag, are read by later ones. Progress and
 * end-of-download work are posted to the main looper because the download runs off the main
 * thread.
 */
package com.zalrovex.utils.updateApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.constants.Constants;
import com.zalrovex.constants.Method_Member;
import com.zalrovex.constants.MemberService;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新：向服务器查询最新版本（getMaxVersion），比当前版本新时查询是否强制更新（isForceUpdate），
 * 提示下载安装。结束时总会给调用者的Handler发消息：
 * what = 1 已是最新版本；what = 2 有新版本，obj 为 Constants.FORCEUPDATE / UNFORCEDUPDATE（提示和下载结束后发出）；
 * what = 0 无法检查（服务器无应答或拒绝）。
 */
public class UpdateAppUtil {

	/** 无法检查 */
	private static final int CHECK_FAIL = 0;
	/** 已是最新版本 */
	private static final int NEWEST = 1;
	/** 有新版本 */
	private static final int NEW_VERSION = 2;

	private Context context;
	private Handler resultHandler;
	/**
	 * Main-thread handler through which the download thread posts progress and end-of-download
	 * work.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private String newVersion = "";
	private String apkUrl = "";
	/**
	 * Stays "not forced" until queryForceUpdate gets a forced answer.
	 */
	private String isForce = Constants.UNFORCEDUPDATE;

	private AlertDialog downloadDialog;
	private ProgressBar progressBar;
	private TextView progressNumView;
	/**
	 * volatile because the dialog's cancel button sets it on the main thread while the download
	 * thread reads it on every loop.
	 */
	private volatile boolean cancelDownload = false;

	public UpdateAppUtil(Context context, Handler handler) {
		this.context = context;
		this.resultHandler = handler;
	}

	/**
	 * 当前版本名（PackageManager中的versionName）
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the package lookup fails, the empty name reads as -1 in compareVersion, below
			// any non-negative server version.
			return "";
		}
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.callWebService(context, Services.MEMBER_SERVICE, Method_Member.GET_MAX_VERSION, params, false, false,
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						// 返回 1_{"VERSION":最新版本名,"URL":安装包地址}
						if (!StringUtil.getResult(result).equals("1")) {
							sendResult(CHECK_FAIL, null);
							return;
						}
						Map<String, Object> data = ToolUtil.analyseJsonToMap(result);
						newVersion = ToolUtil.changeString(data.get("VERSION"));
						apkUrl = ToolUtil.changeString(data.get("URL"));
						// Example: server 1.2.10 against installed 1.2.9 compares 10 > 9 and moves
						// on to the force query; an equal or older version reports NEWEST.
						if (compareVersion(newVersion, getVersionName(context)) > 0) {
							queryForceUpdate();
						} else {
							sendResult(NEWEST, null);
						}
					}
				});
	}

	/**
	 * 查询当前版本是否必须更新，返回 1_1（强制）或 1_0
	 */
	private void queryForceUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the installed version, so the server decides whether this installed version must
		// be replaced.
		params.put("VERSION", getVersionName(context));
		WebServiceUtil.callWebService(context, Services.MEMBER_SERVICE, MemberService.GET_VERSION_INFO, params, false, false,
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {
						// A failed query or any other content counts as not forced, so the notice
						// dialog still appears.
						if (StringUtil.getResult(result).equals("1")
								&& Constants.FORCEUPDATE.equals(StringUtil.getContent(result))) {
							isForce = Constants.FORCEUPDATE;
						} else {
							isForce = Constants.UNFORCEDUPDATE;
						}
						showNoticeDialog();
					}
				});
	}

	/**
	 * 比较版本名（按点分隔的数字逐段比较）
	 */
	private static int compareVersion(String version1, String version2) {
		String[] v1 = ToolUtil.changeString(version1).split("\\.");
		String[] v2 = ToolUtil.changeString(version2).split("\\.");
		// Missing segments count as 0, so 1.2 equals 1.2.0; a non-numeric segment reads as -1, so
		// 1.a sorts below 1.0.
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			int n1 = i < v1.length ? ToolUtil.changeInteger(v1[i]) : 0;
			int n2 = i < v2.length ? ToolUtil.changeInteger(v2[i]) : 0;
			if (n1 != n2) {
				return n1 > n2 ? 1 : -1;
			}
		}
		return 0;
	}

	private void sendResult(int what, Object obj) {
		// The message carries the result code as what and the force flag, or null, as obj.
		resultHandler.sendMessage(resultHandler.obtainMessage(what, obj));
	}

	/**
	 * 提示有新版本；强制更新时不能取消
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本 " + newVersion + "，是否下载更新？");
		// Back presses and outside taps cannot close the dialog, so the user must press a button
		// and a result is always sent.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// A forced update gets no "later" button, so downloading is the only way forward.
		if (!Constants.FORCEUPDATE.equals(isForce)) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendResult(NEW_VERSION, isForce);
				}
			});
		}
		builder.show();
	}

	/**
	 * 下载进度对话框，并开始下载
	 */
	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.soft_update_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		progressNumView = (TextView) view.findViewById(R.id.progressNum);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在下载");
		builder.setView(view);
		builder.setCancelable(false);
		if (!Constants.FORCEUPDATE.equals(isForce)) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 下载线程看到后停止，并发出结果
					cancelDownload = true;
				}
			});
		}
		downloadDialog = builder.show();
		// Reset before the thread starts so that a flag left over from an earlier cancel does not
		// stop the new download at once.
		cancelDownload = false;
		new Thread(new DownloadApkRunnable()).start();
	}

	private void showProgress(final int progress) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread, the only thread allowed to touch these views.
				progressBar.setProgress(progress);
				progressNumView.setText(progress + "%");
			}
		});
	}

	/**
	 * 下载结束（完成、失败或取消）
	 */
	private void downloadEnd(final File apkFile) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadDialog.dismiss();
				if (apkFile != null) {
					installApk(apkFile);
				} else if (!cancelDownload) {
					ToolUtil.ToastMessage("下载失败", ToolUtil.WRONG);
				}
				sendResult(NEW_VERSION, isForce);
			}
		});
	}

	/**
	 * 下载安装包到缓存目录
	 */
	private class DownloadApkRunnable implements Runnable {
		@Override
		public void run() {
			// Writes into the app's cache directory and overwrites any earlier package with the
			// same name.
			File apkFile = new File(context.getCacheDir(), Constants.APKNAME);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			boolean done = false;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.connect();
				// getContentLength returns -1 when the server sends no length; the download then
				// continues with no progress shown.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[8192];
				int count = 0;
				int lastProgress = -1;
				int numRead;
				while (!cancelDownload && (numRead = is.read(buf)) != -1) {
					fos.write(buf, 0, numRead);
					count += numRead;
					if (length > 0) {
						// Long arithmetic keeps count * 100 from overflowing on large files; for
						// example, 3 000 000 of 12 000 000 bytes gives 25.
						int progress = (int) (count * 100L / length);
						// Posts only when the whole percentage changes, at most 101 times, instead
						// of once per 8 KB read.
						if (progress != lastProgress) {
							lastProgress = progress;
							showProgress(progress);
						}
					}
				}
				// True only when the loop reached the end of the stream, not when it stopped
				// because of a cancel.
				done = !cancelDownload;
			} catch (Exception e) {
				MyLog.show("下载安装包失败：" + e);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Called after the finally block, so a download that completes, fails or is cancelled
			// always reaches downloadEnd.
			downloadEnd(done ? apkFile : null);
		}
	}

	/**
	 * 打开安装界面
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package MIME type asks the system installer to open the downloaded
		// file.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// 没有安装程序，或系统不允许以文件Uri打开
			ToolUtil.ToastMessage("无法打开安装程序", ToolUtil.WRONG);
		}
	}
}
