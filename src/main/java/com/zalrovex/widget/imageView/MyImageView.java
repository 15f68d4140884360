/*
 * Sends http and https addresses to the Universal Image Loader singleton for asynchronous display.
 * Any other address goes through the normal ImageView path, after pending network loads for this
 * view are cancelled.
 */
package com.zalrovex.widget.imageView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrovex.utils.ToolUtil;

/**
 * 可加载网络图片的ImageView：http(s)地址交给图片加载器，其余地址按系统方式显示
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示图片地址，网络图片异步加载
	 */
	@Override
	public void setImageURI(Uri uri) {
		// A null uri has no scheme, so it takes the local branch.
		String scheme = uri == null ? null : uri.getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			// Universal Image Loader has to be initialised with a configuration before
			// displayImage is called.
			ImageLoader.getInstance().displayImage(uri.toString(), this);
		} else {
			// 本地图片：先取消未完成的网络加载，避免其稍后覆盖
			doPause();
			super.setImageURI(uri);
		}
	}

	/**
	 * 以数据值（地址字符串）显示图片，空值时清空
	 */
	public void setImageUri(Object uri) {
		setImageURI(Uri.parse(ToolUtil.changeString(uri)));
	}

	/**
	 * 暂停：取消此控件未完成的图片加载
	 */
	public void doPause() {
		ImageLoader.getInstance().cancelDisplayTask(this);
	}
}
