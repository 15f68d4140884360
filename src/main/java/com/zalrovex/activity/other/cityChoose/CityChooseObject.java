/*
 * Row model for the city list: type selects a letter header, a city, or a hot-city row whose citys
 * holds the grid's entries, and cityName is both the shown text and the toString result.
 */
package com.zalrovex.activity.other.cityChoose;

import java.util.ArrayList;
import java.util.Map;

/**
 * 城市列表中的一行：分组标题、热门城市行或城市，由type区分（与carChoose.CarBean相同的类型值）。
 */
public class CityChooseObject {

	/**
	 * These values also serve as adapter view types, so they must stay 0..2 to match
	 * CityListAdapter.getViewTypeCount.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public static final int HOT = 2;

	/**
	 * 每个分组标题在列表中的位置，按使用的字母顺序排列；所有实例共用，重新填充前需clear()。
	 */
	public static ArrayList<Integer> letters = new ArrayList<Integer>();

	private int type;
	private String cityName;
	/** 热门城市，每项含 "CITY" */
	private ArrayList<Map<String, Object>> citys = new ArrayList<Map<String, Object>>();

	/**
	 * citys starts as an empty list, so getCitys returns a list unless setCitys was given null.
	 */
	public CityChooseObject(int type, String cityName) {
		this.type = type;
		this.cityName = cityName;
	}

	public int getType() {
		return type;
	}

	public String getCityName() {
		return cityName;
	}

	public ArrayList<Map<String, Object>> getCitys() {
		return citys;
	}

	public void setCitys(ArrayList<Map<String, Object>> citys) {
		this.citys = citys;
	}

	@Override
	public String toString() {
		return cityName;
	}
}
