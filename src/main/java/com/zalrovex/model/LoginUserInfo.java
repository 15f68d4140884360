/*
 * Keeps the logged-in user's details in a static UserValueObject and mirrors them to the
 * SettingInfo store as a JSON string under the loginUserInfo key. initInstance and every save or
 * logout reload the object from that string, and the login code is read separately from its own
 * key. isLogin judges login by the user ID alone.
 */
package com.zalrovex.model;

import android.content.Context;

import com.zalrovex.classes.UserValueObject;
import com.zalrovex.log.MyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public class LoginUserInfo implements Serializable {

	public static final String LOGIN_USER_INFO_SETTING = "loginUserInfo";

	private Context applicationContext;

	private static LoginUserInfo instance = null;

	private static UserValueObject loginUserInfo = new UserValueObject();

	private LoginUserInfo(Context context) {
		applicationContext = context;
	}


	public static void initInstance(Context context) {
		if (instance == null) {
			instance = new LoginUserInfo(context);
		}

		// 初始化设置
		setLoginUserData();
	}

	/**
	 * Only an existing, non-empty string is parsed; otherwise the object keeps its current fields,
	 * which is why exitLogin replaces it before reloading.
	 */
	private static void setLoginUserData() {
		String userInfo = SettingInfo.getInstance().getString(LOGIN_USER_INFO_SETTING, "");

		if (userInfo != null && userInfo.length() > 0) {
			try {
				MyLog.show("登录会员信息是：" + userInfo);

				JSONObject jsonObject = new JSONObject(userInfo);

				// Each field is read on its own, so one missing key sets just that field to an
				// empty string and the rest still load; text that is not valid JSON skips them
				// all.
				try {
					loginUserInfo.setUserName(jsonObject.getString("NAME"));
				} catch (Exception e) {
					loginUserInfo.setUserName("");
					MyLog.show("没有找到  NAME  的数据");
				}

				try {
					loginUserInfo.setNickName(jsonObject.getString("NICKNAME"));
				} catch (Exception e) {
					loginUserInfo.setNickName("");
					MyLog.show("没有找到  NICKNAME  的数据");
				}

				try {
					loginUserInfo.setUserID(jsonObject.getString("USERID"));
				} catch (Exception e) {
					loginUserInfo.setUserID("");
					MyLog.show("没有找到  USERID  的数据");
				}

				try {
					loginUserInfo.setIdCardNumber(jsonObject.getString("IDCARDNUMBER"));
				} catch (Exception e) {
					loginUserInfo.setIdCardNumber("");
					MyLog.show("没有找到  IDCARDNUMBER  的数据");
				}

				try {
					loginUserInfo.setPhoneNum(jsonObject.getString("PHONE"));
				} catch (Exception e) {
					loginUserInfo.setPhoneNum("");
					MyLog.show("没有找到  PHONE  的数据");
				}

				try {
					loginUserInfo.setUrlPic(jsonObject.getString("HEADPICTURE"));
				} catch (Exception e) {
					loginUserInfo.setUrlPic("");
					MyLog.show("没有找到  HEADPICTURE  的数据");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs whether or not any user JSON was found.
		loginUserInfo.setLoginCode(SettingInfo.getInstance().getString("LoginCODE", ""));
	}

	public static LoginUserInfo getInstance() {
		return instance;
	}

	/**
	 * Writes every field, then reloads from the stored text; a null field is written through
	 * String.valueOf as the text null, so it comes back as "null", not empty.
	 */
	public void saveLoginUser() {

		// Values are quoted and escaped, so a quote or backslash in a field still reloads.
		StringBuffer stringInfo = new StringBuffer();
		stringInfo.append("{\"NAME\":").append(JSONObject.quote(String.valueOf(loginUserInfo.getUserName()))).append(",");
		stringInfo.append("\"NICKNAME\":").append(JSONObject.quote(String.valueOf(loginUserInfo.getNickName()))).append(",");
		stringInfo.append("\"USERID\":").append(JSONObject.quote(String.valueOf(loginUserInfo.getUserID()))).append(",");
		stringInfo.append("\"IDCARDNUMBER\":").append(JSONObject.quote(String.valueOf(loginUserInfo.getIdCardNumber()))).append(",");
		stringInfo.append("\"PHONE\":").append(JSONObject.quote(String.valueOf(loginUserInfo.getPhoneNum()))).append(",");
		stringInfo.append("\"HEADPICTURE\":").append(JSONObject.quote(String.valueOf(loginUserInfo.getUrlPic()))).append("}");

		SettingInfo.getInstance().addString(applicationContext, LOGIN_USER_INFO_SETTING, stringInfo.toString());
		setLoginUserData();
	}

	public void clear() {
		loginUserInfo = new UserValueObject();
	}

	public void setLoginUserInfo(UserValueObject memberInfo) {
		loginUserInfo = memberInfo;
	}

	public UserValueObject getLoginUserInfo() {
		return loginUserInfo;
	}

	/**
	 * Order matters: the object is replaced first and the stored JSON blanked, so the reload finds
	 * nothing to parse and only sets the login code.
	 */
	public void exitLogin() {
		clear();
		SettingInfo.getInstance().addString(applicationContext, LOGIN_USER_INFO_SETTING, "");
		setLoginUserData();
	}

	public boolean isLogin() {
		// An ID of only spaces, such as "  ", trims to length 0 and counts as logged out.
		return loginUserInfo.getUserID() != null && loginUserInfo.getUserID().trim().length() > 0;
	}
}
