/*
 * Holds String settings for web share and bind calls. DUAN_KOU alone is not final, so it may be
 * reassigned.
 */
package com.zalrovex.constants;

public class MyUAD
{
	public static String DUAN_KOU=":8001/";
	public static final String SHARE_SERVICE_URL = "http://www.service.example/jdic-app-weixin/jsp/weixin/YCSHARING.jsp";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_BIND_URL="http://www.service.example/jdic-app-weixin/PayCallback/redBag.do";
	
}
