/*
 * Performs one location fix for each start: onCreate loads the saved location data, onStartCommand
 * requests a fix, and both the success and failure callbacks end in finishLocation. That method
 * stops the locator, broadcasts the stored city within this app and stops the service. On success
 * the new coordinates are stored, along with the city when the fix carries a non-empty one, and
 * saved before the broadcast.
 */
package com.zalrovex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LocationInfo;
import com.zalrovex.model.MyLocationInstance;

/**
 * 定位服务：定位一次，把城市和经纬度存入 LocationInfo，
 * 然后发出广播 "locationAction"（附带 "NAME" 城市名），结束自己。
 */
public class LocationService extends Service {

	public static final String LOCATION_ACTION = "locationAction";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loading the saved data first means a failed fix still broadcasts the last saved city.
		LocationInfo.initInstance(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLocationInstance.getInstance().requestLocation(null, new MyLocationInstance.MyLocationListener() {

			@Override
			public void onReceiveLocation(double longitude, double latitude, BDLocation location) {
				LocationInfo.LocationValueObject info = LocationInfo.getInstance().getLocationInfo();
				info.setLongitude(longitude);
				info.setLatitude(latitude);
				// A fix that has no city keeps the city stored earlier.
				if (location.getCity() != null && location.getCity().length() > 0) {
					info.setCity(location.getCity());
				}
				// 用户还没有选择过城市时，使用定位到的城市
				if (info.getChooseCity().length() == 0) {
					info.setChooseCity(info.getCity());
				}
				LocationInfo.getInstance().saveLocationInfo();
				MyLog.show("定位成功：" + info.getCity() + " " + latitude + "," + longitude);
				finishLocation();
			}

			@Override
			public void onFaultReceiveLocation(BDLocation location) {
				// 定位失败时沿用上次保存的城市，仍然通知等待定位的页面
				MyLog.show("定位失败");
				finishLocation();
			}
		});
		// The system does not recreate the service after killing it; the next start requests a
		// fresh fix.
		return START_NOT_STICKY;
	}

	/**
	 * 通知定位结果并结束服务
	 */
	private void finishLocation() {
		MyLocationInstance.getInstance().stopLocation();
		Intent intent = new Intent(LOCATION_ACTION);
		// Restricts the broadcast to receivers inside this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("NAME", LocationInfo.getInstance().getLocationInfo().getCity());
		sendBroadcast(intent);
		stopSelf();
	}
}
