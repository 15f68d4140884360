/*
 * Holds a row's type, its CS and CX values, and section and list positions. ITEM and SECTION are
 * also used by CarListAdapter as row type codes.
 */
package com.zalrovex.activity.other.carChoose;

public class CarSedan {
	/**
	 * 0 and 1 must stay within the adapter's three view types.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public int sectionPosition;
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

	public int listPosition;
	/**
	 * This constructor leaves CX null.
	 */
	public CarSedan(int type, String cs) {
		this.type = type;
		CS = cs;
	}

	public CarSedan(int type, String cs, String cx) {
		this.type = type;
		CS = cs;
		CX = cx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private int type;
	private String CS;

	public String getCS() {
		return CS;
	}

	public void setCS(String cS) {
		CS = cS;
	}

	public String getCX() {
		return CX;
	}

	public void setCX(String cX) {
		CX = cX;
	}

	private String CX;
}
