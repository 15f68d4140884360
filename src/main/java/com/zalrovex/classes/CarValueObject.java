/*
 * Holds one vehicle's details as plain mutable fields, each with its own getter and setter and no
 * checks. Implements Serializable so an instance can be written out and read back through Java
 * serialization with all its String, int and boolean values.
 */
package com.zalrovex.classes;

import java.io.Serializable;

public class CarValueObject implements Serializable{
	
	private String carCX;
	private String carPL;
	private String carSCNF;
	private String carWSCX;
	/**
	 * A boolean field starts as false until setShow is called.
	 */
	private boolean isShow;
	private String carNum;	// 车牌号码
	/**
	 * Being an int, this reads 0 until set, and 0 cannot be told apart from a colour code of 0.
	 */
	private int carPcolor;	// 车牌颜色
	private String carEnum;	// 发动机号码
	private String carBname; // 车品牌名
	private String carBlogo; // 车品牌使用url
	

	
	public String getCarCX() {
		return carCX;
	}
	public void setCarCX(String carCX) {
		this.carCX = carCX;
	}
	public String getCarPL() {
		return carPL;
	}
	public void setCarPL(String carPL) {
		this.carPL = carPL;
	}
	public String getCarSCNF() {
		return carSCNF;
	}
	public void setCarSCNF(String carSCNF) {
		this.carSCNF = carSCNF;
	}
	public String getCarWSCX() {
		return carWSCX;
	}
	public void setCarWSCX(String carWSCX) {
		this.carWSCX = carWSCX;
	}
	/**
	 * Named isShow with setShow, so JavaBeans tools see a boolean property named "show".
	 */
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public int getCarPcolor() {
		return carPcolor;
	}
	public void setCarPcolor(int carPcolor) {
		this.carPcolor = carPcolor;
	}
	public String getCarEnum() {
		return carEnum;
	}
	public void setCarEnum(String carEnum) {
		this.carEnum = carEnum;
	}
	public String getCarBname() {
		return carBname;
	}
	public void setCarBname(String carBname) {
		this.carBname = carBname;
	}
	public String getCarBlogo() {
		return carBlogo;
	}
	public void setCarBlogo(String carBlogo) {
		this.carBlogo = carBlogo;
	}
	
	
}
