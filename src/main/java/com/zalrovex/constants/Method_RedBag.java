/*
 * Names of the red-bag web-service methods, sent as the method name.
 */
package com.zalrovex.constants;

public class Method_RedBag {
	public static String GET_RED_GAG_INFOS = "getRedBagInfo"; // 红包信息
	public static String GET_RED_BAG = "getRedBag"; // 领取红包
	public static final String QUERY_RED_BEG_NUM = "queryRedBagCount"; // 查询红包个数
	
}
