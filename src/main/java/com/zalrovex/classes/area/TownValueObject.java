/*
 * Pairs a district or county code with its display name in a plain mutable holder; both fields
 * stay null until set.
 */
package com.zalrovex.classes.area;

/**
 * 区县值对象
 * 
 */
public class TownValueObject {
	private String townCode;
	private String townName;

	public TownValueObject() {
	}

	public String getTownCode() {
		return townCode;
	}

	public void setTownCode(String townCode) {
		this.townCode = townCode;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}

}
