package com.zalrovex.classes.area;

import java.util.ArrayList;

/**
 * 省份值对象
 * 
 */
public class ProvinceValueObject {
	/**
	 * Holds one province and its cities in parallel son and sonCodes lists.
	 */
	private String provinceCode;
	private String provinceName;
	private ArrayList<CityValueObject> son;
	private ArrayList<String> sonCodes;

	public ProvinceValueObject() {
		son = new ArrayList<CityValueObject>();
		sonCodes = new ArrayList<String>();
	}
	
	public void addCitySon(CityValueObject son) {
		this.son.add(son);
		// The city code is captured when the city is added; setting it later does not update
		// sonCodes.
		sonCodes.add(son.getCityCode());
	}
	
	/**
	 * Clears sonCodes with son, so the two lists stay in step.
	 */
	public void clear(){
		son.clear();
		sonCodes.clear();
	}
	
	public int getSonPosition(String code) {
		return sonCodes.indexOf(code);
	}

	public boolean isHaveSon() {
		return son.isEmpty() ? false : true;
	}

	/**
	 * Codes are kept as two-digit strings, so the number is padded to match, e.g. 1 becomes "01".
	 */
	public boolean isContains(int code) {
		return sonCodes.contains(code < 10 ? "0" + code : String.valueOf(code));
	}

	public CityValueObject getCity(String code) {
		CityValueObject value = null;
		for (CityValueObject valueObject : son) {
			if (valueObject.getCityCode().equals(code)) {
				value = valueObject;
				break;
			}
		}
		return value;
	}

	public CityValueObject getCity(int position){
		// A position out of range, such as a missed getSonPosition, gives null.
		return position >= 0 && position < son.size() ? son.get(position) : null;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public ArrayList<CityValueObject> getSon() {
		return son;
	}

	/**
	 * Replaces son and rebuilds sonCodes from it.
	 */
	public void setSon(ArrayList<CityValueObject> sun) {
		this.son = sun;
		sonCodes.clear();
		for (CityValueObject city : sun) {
			sonCodes.add(city.getCityCode());
		}
	}

}
