/*
 * Holds a process-wide province, city and town tree built from the citycode.txt asset, and turns
 * six-character area codes into full names. initInstance creates the singleton once and, on every
 * call, posts a message whose handler starts a new thread that reads the asset into the static
 * AreaValueObject. Lookups made before that thread finishes see only part of the tree, or none of
 * it, and return a shorter or empty name.
 */
package com.zalrovex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrovex.classes.area.AreaValueObject;
import com.zalrovex.classes.area.CityValueObject;
import com.zalrovex.classes.area.ProvinceValueObject;
import com.zalrovex.classes.area.TownValueObject;
import com.zalrovex.log.MyLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * 城市信息
 * 
 */
public class AreaInfo implements Serializable {

	public static final String CITY_INFO_SETTING = "AreaInfo";

	private static Context applicationContext;

	private static AreaInfo instance = null;

	private static AreaValueObject areaInfo = new AreaValueObject();

	private AreaInfo(Context context) {
		applicationContext = context;
	}

	
	public static AreaInfo getInstance() {
		return instance;
	}

	public AreaValueObject getAreaInfo() {
		return areaInfo;
	}

	/**
	 * Expects a six-character code split 2/2/2, e.g. "110101" becomes "11", "01", "01"; shorter
	 * codes throw, and unknown parts (or data not loaded yet) add no name.
	 */
	public String getAreaName(String areaCode) {

		String areaName = "";

		String[] areaInfo = new String[3];
		areaInfo[0] = areaCode.substring(0, 2);
		areaInfo[1] = areaCode.substring(2, 4);
		areaInfo[2] = areaCode.substring(4);

		// Goes through the singleton, so initInstance must have run first.
		ProvinceValueObject province = AreaInfo.getInstance().getAreaInfo().getProvince(areaInfo[0]);
		CityValueObject city = province == null ? null : province.getCity(areaInfo[1]);
		TownValueObject town = city == null ? null : city.getTown(areaInfo[2]);
				
		areaName = (province == null ? "" : province.getProvinceName()) + (city == null ? "" : city.getCityName())
				+ (town == null ? "" : town.getTownName());
		
		return areaName;
		
	}

	public static void initInstance(Context context) {
		if (instance == null) {
			instance = new AreaInfo(context);
		}
		
		// 在后台线程中读取区域数据
		getDataHandler.sendEmptyMessage(0);
		

	}

	/**
	 * Built with the no-argument Handler constructor, it binds to the Looper of the thread that
	 * first loads this class, which must have one.
	 */
	private static Handler getDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MyThread thead = new MyThread();
			Thread ownThread = new Thread(thead);
			ownThread.start();
		}
	};

	public static class MyThread implements Runnable {
		public void run() {
			try {
				MyLog.show("区域获取开始");
				InputStreamReader inputReader = new InputStreamReader(applicationContext.getResources().getAssets()
						.open("citycode.txt"), "GBK");
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				String areaCode = "";
				String areaName = "";
				String[] areaInfo = new String[3];
				MyLog.show("区域获取进行中");
				// Each line is a six-character code followed directly by its name; empty lines are
				// skipped.
				while ((line = bufReader.readLine()) != null) {
					if (line.length() > 0) {
						areaCode = line.substring(0, 6);
						areaName = line.substring(6);
						areaInfo[0] = areaCode.substring(0, 2);
						areaInfo[1] = areaCode.substring(2, 4);
						areaInfo[2] = areaCode.substring(4);
						// 添加区域
						if (areaInfo[1].equals("00")) {
							ProvinceValueObject province = new ProvinceValueObject();
							province.setProvinceCode(areaInfo[0]);
							province.setProvinceName(areaName);
							AreaInfo.areaInfo.addSonProvince(province);
						} else if (areaInfo[2].equals("00")) {
							CityValueObject city = new CityValueObject();
							city.setCityCode(areaInfo[1]);
							city.setCityName(areaName);
							AreaInfo.areaInfo.getProvince(areaInfo[0]).addCitySon(city);
						} else {
							TownValueObject town = new TownValueObject();
							town.setTownCode(areaInfo[2]);
							town.setTownName(areaName);
							AreaInfo.areaInfo.getProvince(areaInfo[0]).getCity(areaInfo[1]).addTownSon(town);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.show("区域获取失败");
			}
		}
	}

}
