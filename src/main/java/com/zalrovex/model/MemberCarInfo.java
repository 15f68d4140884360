/*
 * Caches the member's cars in static lists filled from a web-service reply. queryData calls the
 * queryAllCarNumberNotNULL operation with no parameters; the callback hands the raw result to a
 * Handler, which clears the old lists, parses the CARNUBERS array into maps, builds one
 * CarValueObject per map and then tells the registered listener. Readers pick cars by position, by
 * show flag, or by number and plate colour.
 */
package com.zalrovex.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrovex.classes.CarValueObject;
import com.zalrovex.constants.Services;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MemberCarInfo implements Serializable {

	private static Context applicationContext;
	private static MyDataListener dataListener;

	private static MemberCarInfo instance = null;

	private static ArrayList<CarValueObject> carInfos = new ArrayList<CarValueObject>();

	/**
	 * Raw maps kept in step with carInfos: index i of one describes the same car as index i of the
	 * other, which getDefaultCarData relies on.
	 */
	private static ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public static MemberCarInfo getInstance() {
		return instance;
	}

	/**
	 * Bound to the Looper of the thread that constructs the instance, so parsing and the listener
	 * call run there, whatever thread the web-service callback uses.
	 */
	private Handler succesHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// 先将车辆信息清除
			clear();

			// 请求返回的数据
			String result = ToolUtil.changeString(msg.obj);

			data = ToolUtil
					.analyseJsonArray(result, "CARNUBERS");
			for (Map<String, Object> item : data) {
				CarValueObject car = new CarValueObject();
				car.setCarNum(ToolUtil.changeString(item.get("CPH")));
				car.setCarPcolor(ToolUtil.changeInteger(item.get("PZYS")));
				car.setShow(ToolUtil.changeBoolean(item.get("ISSHOW")));
				car.setCarBlogo(ToolUtil.changeString(item.get("PATH")));
				car.setCarBname(ToolUtil.changeString(item.get("CS")));
				car.setCarCX(ToolUtil.changeString(item.get("CX")));
				car.setCarPL(ToolUtil.changeString(item.get("PL")));
				car.setCarSCNF(ToolUtil.changeString(item.get("SCNF")));
				carInfos.add(car);
			}

			// Always reports true; the listener is static, so the last one set hears every load.
			if (dataListener != null) {
				dataListener.dataListener(true);
			}
		}
	};

	/**
	 * Public, so direct construction also overwrites the static context used by later queries.
	 */
	public MemberCarInfo(Context context) {
		applicationContext = context;
	}

	/**
	 * Creates the singleton only once, but every call starts a fresh query.
	 */
	public static void initInstance(Context context) {
		if (instance == null) {
			instance = new MemberCarInfo(context);
		}

		// 获取车辆信息
		instance.queryData();
	}

	public void queryData() {
		Map<String, String> params = new HashMap<String, String>();

		// 获取车主名下车辆信息
		WebServiceUtil.call(applicationContext, Services.MEMBER_SERVICE, "queryAllCarNumberNotNULL", params, true,
				false, false, new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void callBack(String result) {

						Message msg = Message.obtain(succesHandler);
						msg.obj = result;
						succesHandler.sendMessage(msg);
					}
				});
	}

	public void finish() {
	}

	public void setMyDataListener(MyDataListener listener) {
		dataListener = listener;
	}

	public static interface MyDataListener {
		public void dataListener(boolean refresh);
	}

	public void refreshData() {

		queryData();
	}

	public void clear() {
		carInfos.clear();
		data.clear();
	}

	public ArrayList<Map<String, Object>> getData() {
		return data;
	}

	public ArrayList<CarValueObject> getCarInfos() {
		return carInfos;
	}

	public CarValueObject getCarInfo(int position) {
		return carInfos.get(position);
	}

	/**
	 * First car whose show flag is set, else the first car, else null: with A (off) and B (on) it
	 * returns B.
	 */
	public CarValueObject getDefaultCarInfo() {

		Iterator<CarValueObject> iterator = carInfos.iterator();
		while (iterator.hasNext()) {
			CarValueObject car = iterator.next();
			if (car.isShow()) {
				return car;
			}
		}

		return carInfos.isEmpty() ? null : carInfos.get(0);

	}

	public Map<String, Object> getDefaultCarData() {

		// Uses the same index into data, so B at position 1 yields data.get(1).
		for (int i = 0; i < carInfos.size(); i++) {

			CarValueObject car = carInfos.get(i);

			if (car.isShow()) {
				return data.get(i);
			}
		}

		return carInfos.isEmpty() ? null : data.get(0);

	}

	public static boolean isEmpty() {
		return carInfos.isEmpty();
	}

	public static boolean isHave(String carNum, int carPlateColor) {
		boolean result = false;
		for (int i = 0; i < carInfos.size(); i++) {
			CarValueObject car = carInfos.get(i);
			// Needs both an equal number and the same plate colour; the same number with another
			// colour does not match.
			if (car.getCarNum().equals(carNum)
					&& car.getCarPcolor() == carPlateColor) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static CarValueObject getSameCar(String carNum, int carPlateColor) {
		CarValueObject result = null;
		for (int i = 0; i < carInfos.size(); i++) {
			CarValueObject car = carInfos.get(i);
			if (car.getCarNum().equals(carNum)
					&& car.getCarPcolor() == carPlateColor) {
				result = car;
				break;
			}
		}

		return result;
	}
}
