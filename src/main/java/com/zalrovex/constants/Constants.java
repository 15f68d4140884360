/*
 * Collects app-wide settings as static final constants. These cover preference keys such as email
 * and userId, network-type labels, update flags, update-file names and paths, and a layout ratio.
 * No constant is computed at run time except the one built by concatenation.
 */
package com.zalrovex.constants;

public class Constants {
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String WEBSERVICEKEY = "YOUR_WEBSERVICE_KEY";
    public static final String USERID = "userId";
    public static final String USERNAME = "username";
    public static final String PHONENO = "phoneno";
    public static final String CONFIGFILE = "config";
    public static final String MEMBERCARD = "membercard";
    public static final String ISREMEMBERACCOUNT = "isRememberAccount";
    public static final String REALPASSWORD = "realPassword";
    public static final String USERCODE = "userCode";
    public static final String MERCHANTID = "YOUR_MERCHANT_ID";
    public static final String NETWORKTYPE = "networkType";
    public static final String HTTPS = "https://";
    public static final String _3G = "3g";
    public static final String WIFI = "wifi";
    public static final String ALL = "all";
    public static final int QUITE = 1;
    /**
     * The flags are Strings, so compare them with equals, not ==.
     */
    public static final String UNFORCEDUPDATE = "0"; // 非强制更新
    public static final String FORCEUPDATE = "1"; // 强制更新
    public static final String HTTP = "http://";
    public static final String RECEIVEURL = "http://203.0.113.18:1717/jdic-MNet/TLZFPay/appRecharge.do";
    public static final float TITLEBARHEIGHTWEIGHT = 0.09f;
    public static final String APKNAME = "jdic-MNet-Android.apk";
    /**
     * The qualified name Constants.XMLPATH avoids the compile error that a simple-name forward
     * reference would cause. Because XMLPATH is a constant variable, its value is inlined here and
     * is never null.
     */
    public static final String XMLPATH_HTTP = HTTP + Constants.XMLPATH;
    public static final String XMLPATH = "203.0.113.18:2222/apk/version.xml";
}
