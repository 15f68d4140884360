/*
 * Keeps the provinces in a list, with a parallel list of their codes. getSonPosition turns a code
 * into a position, and getSon(int) turns that position into a province. getProvince(String)
 * instead scans the provinces and compares each code.
 */
package com.zalrovex.classes.area;

import java.util.ArrayList;

public class AreaValueObject {
	private ArrayList<ProvinceValueObject> son;
	private ArrayList<String> sonCodes;

	public AreaValueObject() {
		super();
		son = new ArrayList<ProvinceValueObject>();
		sonCodes = new ArrayList<String>();
	}

	public ArrayList<ProvinceValueObject> getSon() {
		return son;
	}

	/**
	 * The code is copied at add time, so changing the province's code later leaves sonCodes out of
	 * step.
	 */
	public void addSonProvince(ProvinceValueObject son) {
		this.son.add(son);
		sonCodes.add(son.getProvinceCode());
	}
	
	public ProvinceValueObject getProvince(String code){
		ProvinceValueObject value = null;
		for (ProvinceValueObject valueObject : son) {
			// A province whose code is null makes this call throw NullPointerException.
			if(valueObject.getProvinceCode().equals(code)){
				value = valueObject;
				break;
			}
		}
		
		return value;
	}

	public int getSonPosition(String code) {

		// indexOf gives the first match when codes repeat, and -1 when the code is absent.
		return sonCodes.indexOf(code);
	}

	public ProvinceValueObject getSon(int position) {
		// A position out of range, such as the -1 that getSonPosition returns for an unknown code,
		// gives null.
		return position >= 0 && position < son.size() ? son.get(position) : null;
	}

	/**
	 * This replaces only son, so sonCodes must be set to match, or positions from getSonPosition
	 * can point at the wrong province.
	 */
	public void setSon(ArrayList<ProvinceValueObject> son) {
		this.son = son;
	}

	public ArrayList<String> getSonCodes() {
		return sonCodes;
	}

	public void setSonCodes(ArrayList<String> sonCodes) {
		this.sonCodes = sonCodes;
	}
	
	

}
