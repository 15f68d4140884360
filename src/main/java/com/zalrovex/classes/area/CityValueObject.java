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
	 * Clears sonCodes with son, so getSonPosition only finds towns that are in the list.
	 */
	public void clear(){
		son.clear();
		sonCodes.clear();
	}
	public boolean isHaveSon() {
		return son.isEmpty() ? false : true;
	}

	/**
	 * sonCodes holds two-digit Strings, so the number is padded to match, e.g. 1 becomes "01".
	 */
	public boolean isContains(int code) {
		return sonCodes.contains(code < 10 ? "0" + code : String.valueOf(code));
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
		// A position out of range, such as a missed getSonPosition, gives null.
		return position >= 0 && position < son.size() ? son.get(position) : null;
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
		sonCodes.clear();
		for (TownValueObject town : son) {
			sonCodes.add(town.getTownCode());
		}
	}

}
