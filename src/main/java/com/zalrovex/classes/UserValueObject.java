/*
 * Holds the profile of a logged-in member as plain mutable string fields: name, nickname, member
 * ID, ID card number, phone number, avatar address and login code. Each field is written only
 * through its setter.
 */
package com.zalrovex.classes;

/**
 * 登录会员值对象
 * 
 */
public class UserValueObject {
	// 姓名
	private String userName;
	// 昵称
	private String nickName;
	// 会员ID
	private String userID;
	// 身份证号
	private String idCardNumber;
	// 手机号
	private String phoneNum;
	// 头像地址
	private String urlPic;
	// 登录账号（手机号）
	private String loginCode;

	/**
	 * Leaves every field null until the setters fill it, so readers must handle null for anything
	 * not yet set.
	 */
	public UserValueObject() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getUrlPic() {
		return urlPic;
	}

	public void setUrlPic(String urlPic) {
		this.urlPic = urlPic;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

}
