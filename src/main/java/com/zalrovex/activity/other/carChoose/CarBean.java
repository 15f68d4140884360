/*
 * Holds one row of the brand list, and the type constant says which kind: a section header, a
 * brand item with its icon URL, or a single hot row that carries a list of brand maps. The static
 * letters list is shared by all instances. The activity appends each section's starting row index
 * to it, then reads it to jump the list to a letter.
 */
package com.zalrovex.activity.other.carChoose;

import java.util.ArrayList;
import java.util.Map;

public class CarBean {
	
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public static final int HOT = 2;
	
	public final int type;
	public final String name;
	public String iconUrl;
	public int sectionPosition;
	public int listPosition;
    public static ArrayList<Integer> letters = new ArrayList<Integer>();
    public ArrayList<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
	
	public CarBean(int type, String name) {
		this.type = type;
		this.name = name;
	}
	
	public CarBean(int type, String name, int sectionPosition, int listPosition) {
		this.type = type;
		this.name = name;
		this.sectionPosition = sectionPosition;
		this.listPosition = listPosition;
	}
	
	/**
	 * Used for ITEM rows. The other constructors leave iconUrl null.
	 */
	public CarBean(int type, String name, String url) {
		this.type = type;
		this.name = name;
		this.iconUrl = url;
	}
	
	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public int getListPosition() {
		return listPosition;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}
	
	/**
	 * Appends rather than replaces, so calling it twice on the same bean keeps both lists.
	 */
	public void setCarBrand(ArrayList<Map<String, Object>> data) {
		cars.addAll(data);
	}

	@Override
	public String toString() {
		return name;
	}
}
