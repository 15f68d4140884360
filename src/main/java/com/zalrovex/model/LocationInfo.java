/*
 * Keeps one process-wide copy of location data, namely the located city, its coordinates and the
 * city the user chose, and persists it as JSON under the locationInfo setting. initInstance stores
 * the application context and reloads the saved JSON into the shared value object;
 * saveLocationInfo writes it back using that context, so initInstance has to run first. The data
 * lives in static fields, so every caller of getInstance reads and changes the same
 * LocationValueObject.
 */
package com.zalrovex.model;

import android.content.Context;

import com.zalrovex.log.MyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位信息：定位到的城市和经纬度（由定位服务写入），以及用户选择的城市
 * 
 */
public class LocationInfo implements Serializable {

	public static final String LOCATION_INFO_SETTING = "locationInfo";

	/**
	 * Set by initInstance and used by saveLocationInfo when writing the setting; it is null before
	 * initInstance runs.
	 */
	private static Context applicationContext;

	// 类加载时即创建，initInstance 之前读取也不会为 null（值为空）
	private static LocationInfo instance = new LocationInfo();

	private static LocationValueObject locationInfo = new LocationValueObject();

	private LocationInfo() {
	}

	/**
	 * 记下应用上下文并从设置里重新读取保存的定位信息
	 */
	public static void initInstance(Context context) {
		applicationContext = context.getApplicationContext();

		setLocationData();
	}

	/**
	 * Reads the saved JSON into the shared value object, leaves the fields as they were when
	 * nothing is saved or the JSON is malformed, and then defaults the chosen city to the located
	 * one.
	 */
	private static void setLocationData() {
		String info = SettingInfo.getInstance().getString(LOCATION_INFO_SETTING, "");

		// An empty setting means nothing has been saved yet, so the current values are kept.
		if (info.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(info);
				// optString and optDouble give empty text or 0 for missing keys, so a partial
				// record still loads; only malformed JSON reaches the catch.
				locationInfo.setCity(jsonObject.optString("CITY"));
				locationInfo.setChooseCity(jsonObject.optString("CHOOSECITY"));
				locationInfo.setLatitude(jsonObject.optDouble("LATITUDE", 0));
				locationInfo.setLongitude(jsonObject.optDouble("LONGITUDE", 0));
			} catch (JSONException e) {
				MyLog.show("定位信息解析失败：" + info);
			}
		}

		// 用户还没有选择过城市时，使用定位到的城市
		if (locationInfo.getChooseCity().length() == 0) {
			locationInfo.setChooseCity(locationInfo.getCity());
		}
	}

	public static LocationInfo getInstance() {
		return instance;
	}

	public LocationValueObject getLocationInfo() {
		return locationInfo;
	}

	/**
	 * 保存到设置（需先 initInstance）
	 */
	public void saveLocationInfo() {
		// The keys written here are the same ones setLocationData reads back, so both methods must
		// change together.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CITY", locationInfo.getCity());
			jsonObject.put("CHOOSECITY", locationInfo.getChooseCity());
			jsonObject.put("LATITUDE", locationInfo.getLatitude());
			jsonObject.put("LONGITUDE", locationInfo.getLongitude());
		} catch (JSONException e) {
			MyLog.show("定位信息保存失败");
		}

		SettingInfo.getInstance().addString(applicationContext, LOCATION_INFO_SETTING, jsonObject.toString());
	}

	/**
	 * 定位信息值对象
	 */
	public static class LocationValueObject {
		// 定位到的城市
		private String city = "";
		// 用户选择的城市
		private String chooseCity = "";
		// 定位到的纬度、经度
		private double latitude;
		/**
		 * Both coordinates stay 0 until a location fix arrives or a saved record is loaded.
		 */
		private double longitude;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getChooseCity() {
			return chooseCity;
		}

		public void setChooseCity(String chooseCity) {
			this.chooseCity = chooseCity;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
	}
}
