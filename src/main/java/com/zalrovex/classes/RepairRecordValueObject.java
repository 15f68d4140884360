/*
 * Carries one repair record's number, plate, colour, time and level as Strings for display or
 * transfer. Every getter and setter passes the value through unchanged, and the class is
 * Serializable.
 */
package com.zalrovex.classes;

import java.io.Serializable;

public class RepairRecordValueObject implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized records readable after compatible edits
	 * to this class.
	 */
	private static final long serialVersionUID = 2782460496103649677L;
	
	private String maintioannumber; //编号
	private String carnumber; //车牌
	private String carcolor; //颜色
	private String timeItem; //时间
	private String totalEvaluationLevel; //车级别
	
	public String getMaintioannumber() {
		return maintioannumber;
	}
	
	public void setMaintioannumber(String maintioannumber) {
		this.maintioannumber = maintioannumber;
	}
	
	public String getCarnumber() {
		return this.carnumber;
	}
	
	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
	
	public String getCarcolor() {
		return this.carcolor;
	}
	
	public void setCarcolor(String carcolor) {
		this.carcolor = carcolor;
	}
	
	public String getTimeItem() {
		return this.timeItem;
	}
	
	public void setTimeItem(String timeItem) {
		this.timeItem = timeItem;
	}
	
	public String getTotalEvaluationLevel() {
		return this.totalEvaluationLevel;
	}
	
	/**
	 * The parameter name differs from the field, but the value goes into totalEvaluationLevel.
	 */
	public void setTotalEvaluationLevel(String assessmentgradeID) {
		this.totalEvaluationLevel = assessmentgradeID;
	}
}
