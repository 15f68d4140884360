package com.zalrovex.classes.area;

import java.util.ArrayList;

/**
 * Holds one city and its towns, using the same parallel son and sonCodes lists as
 * ProvinceValueObject.
 */
public class CityValueObject {
	private String cityCode;
	private String cityName;
	private ArrayList<TownValueObject> son;
	private ArrayList<String> sonCodes;

	public CityValueObject() {
		son = new ArrayList<TownValueObject>();
		sonCodes = new ArrayList<String>();
	}

	public void addTownSon(TownValueObject son) {
		this.son.add(son);
		sonCodes.add(son.getTownCode());
	}

	/**
	 * Clears only son and leaves sonCodes, so getSonPosition can still return an index that is now
	 * empty.
	 */
	public void clear(){
		son.clear();
	}
	public boolean isHaveSon() {
		return son.isEmpty() ? false : true;
	}

	/**
	 * sonCodes holds Strings, so an int argument boxes to Integer and never matches; this always
	 * returns false.
	 */
	public boolean isContains(int code) {
		return sonCodes.contains(code);
	}

	public TownValueObject getTown(String code) {
		TownValueObject value = null;
		for (TownValueObject valueObject : son) {
			// Throws if a town in the list has a null code.
			if (valueObject.getTownCode().equals(code)) {
				value = valueObject;
				break;
			}
		}
		return value;
	}

	public TownValueObject getTown(int position){
		// Negative positions are not guarded and throw.
		return position < son.size() ? son.get(position) : null;
	}
	
	public int getSonPosition(String code) {
		return sonCodes.indexOf(code);
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public ArrayList<TownValueObject> getSon() {
		return son;
	}

	public void setSon(ArrayList<TownValueObject> son) {
		this.son = son;
	}

}
