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
	 * Leaves sonCodes intact, so the two lists fall out of step.
	 */
	public void clear(){
		son.clear();
	}
	
	public int getSonPosition(String code) {
		return sonCodes.indexOf(code);
	}

	public boolean isHaveSon() {
		return son.isEmpty() ? false : true;
	}

	/**
	 * Always false, because an Integer is compared against String entries.
	 */
	public boolean isContains(int code) {
		return sonCodes.contains(code);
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
		// A negative position, such as a missed getSonPosition, throws.
		return position < son.size() ? son.get(position) : null;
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
	 * Replaces son without touching sonCodes.
	 */
	public void setSon(ArrayList<CityValueObject> sun) {
		this.son = sun;
	}

}
