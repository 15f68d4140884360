/*
 * Wraps one location client behind a singleton: initInstance builds it and registers a single
 * callback, and each requestLocation call sets the options, records the caller's listener and
 * either starts the client or asks it for a fresh fix. The callback forwards results to whichever
 * listener was set last, reporting a failure when either coordinate equals Double.MIN_VALUE.
 * stopLocation stops the client.
 */
package com.zalrovex.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrovex.widget.dialog.MyDialog;

/**
 * 用于定位 需手动开启线程且需放到指定的地方 
 * 
 */
public class MyLocationInstance {

	/**
	 * Static, so isPermission works only after initInstance has stored a context.
	 */
	private static Context mContext;
	/**
	 * 定位客户端
	 */
	private LocationClient mLocationClient;

	private static MyLocationInstance instance;
	private MyLocationListener listener;
	private MyDialog dialog;

	private MyLocationInstance(Context context) {

		this.mLocationClient = new LocationClient(context);
		this.mContext = context;

		this.mLocationClient
				.registerLocationListener(new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {

						// Any result first closes the dialog, if one is set.
						if (dialog != null) {
							dialog.dismiss();
						}

						if (location == null) {
							listener.onFaultReceiveLocation(null);
							return;
						}

						if (listener != null) {
							double longitude = location.getLongitude();
							double latitude = location.getLatitude();

							// Either coordinate at Double.MIN_VALUE sends the location to the
							// failure callback, so callers can still read its other fields.
							if (latitude == Double.MIN_VALUE
									|| longitude == Double.MIN_VALUE) {
								listener.onFaultReceiveLocation(location);
								return;
							}
							listener.onReceiveLocation(longitude, latitude,
									location);
						}
					}
				});

	}

	/**
	 * Checks only the coarse location permission for this package.
	 */
	public static boolean isPermission() {
		PackageManager pm = mContext.getPackageManager();
		return (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
				mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);

	}

	public static void initInstance(Context context) {
		// Builds a new client on every call, replacing the previous instance.
		instance = new MyLocationInstance(context);
	}

	/**
	 * 获取实例对象
	 * 
	 * @return
	 */
	public static MyLocationInstance getInstance() {

		if (instance == null) {
			throw new RuntimeException("Not Intance MyLocation");
		}

		return instance;
	}

	/**
	 * 独立定位，只获取一次信息
	 */
	synchronized public void requestLocation(Activity activity,
			MyLocationListener listener) {
		requestLocation(activity, listener, true);
	}

	/**
	 * 独立定位
	 * 
	 * @param activity
	 * @param listener
	 * @param onceMode
	 *            ： 是否是单次模式定位
	 * 
	 */
	synchronized public void requestLocation(Activity activity,
			MyLocationListener listener, boolean onceMode) {

		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		// 返回的定位结果是百度经纬度，默认值gcj02
		option.setCoorType("bd09ll");

		// 设置是否打开gps进行定位
		option.setOpenGps(true);

		// Only continuous mode sets a scan span; single-shot mode leaves that option at its
		// default.
		if (!onceMode) {
			option.setScanSpan(5000); // 5秒一次
		}

		// 地址信息、周边地址信息
		option.setIsNeedAddress(true);

		// 方向
		option.setNeedDeviceDirect(true);

		requestLocation(activity, listener, option);
	}

	/**
	 * 按给定的参数独立定位
	 * 
	 * @param activity
	 * @param listener
	 * @param option
	 *            ： 定位参数
	 * 
	 */
	synchronized public void requestLocation(Activity activity,
			MyLocationListener listener, LocationClientOption option) {

		this.mLocationClient.setLocOption(option);

		// Replaces the previous listener, so with overlapping requests only the latest caller
		// receives results.
		this.listener = listener;
		// A stopped client is started, which delivers results with the new options; a running one
		// is asked for another fix instead.
		if (!this.mLocationClient.isStarted()) {
			this.mLocationClient.start();
		} else {
			this.mLocationClient.requestLocation();
		}

	}

	synchronized public void stopLocation() {

		// Leaves the client untouched when it was never started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public static interface MyLocationListener {

		public void onReceiveLocation(double longitude, double latitude,
				BDLocation location);

		public void onFaultReceiveLocation(BDLocation location);

	}
}
