/*
 * Helpers for server replies shaped as a status code, an underscore and content, e.g. "1_ok", plus
 * padding and null-tolerant text conversion.
 */
package com.zalrovex.utils;

import com.zalrovex.log.JdicLogger;

public class StringUtil 
{
	static JdicLogger logger = new JdicLogger(StringUtil.class);
	
	/**
     * 获取web返回状态数据
     */
    public static String getResult(String result)
    {
    	String rt;
    	if(result == null || result.equals("")){ return "0";} //无连接或服务器停止运行
    	// For "1_ok" this gives "1"; text made only of underscores splits to an empty array and
    	// yields null.
    	String[] r = result.split("_");
    	if(r != null && r.length>0){
    		rt = r[0];
    	}else{
    		logger.e("服务器返回json解析错误============"+result);
    		rt = null;
    	}
    	return rt;
    }

    /**
     * 获取web返回值内容
     */
    public static String getContent(String result)
    {
    	String rt = null;
    	
    	if(result == null || result.equals("")){ return null;} //无连接或服务器停止运行
    	
    	// Removes the first digit-underscore pair anywhere in the text, e.g. "1_ok" gives "ok".
    	rt = result.replaceFirst("\\d{1}_", "");
    	return rt;
    }
    
    public static String putHolder(String str,int totalLen){
    	for (int i=str.length();i<=totalLen;i++) {
			str += " ";
		}
    	return str;
    }
    
    public static String changeString(Object object)
    {
        return object!=null?object.toString():"";
    }
}
