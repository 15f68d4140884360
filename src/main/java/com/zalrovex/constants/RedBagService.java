/*
 * Names the red-bag operations as Strings. GET_RED_GAG_INFOS and GET_RED_BAG are not final, so
 * they can be reassigned at run time.
 */
package com.zalrovex.constants;

public class RedBagService {
	
	public static final String QUERY_RED_BEG_NUM = "queryRedBagCount"; // 查询用户现有红包数量
	
	
	public static final String CAN_RECOMMEND = "canRecommend"; // 判断用户当前是否能够发起推荐
	
	public static final String RECOMMEND_PRICE = "recommendPrice";  // 获得推荐成功时所得到的红包金额
	
	public static String GET_RED_GAG_INFOS="getRedBagInfo"; // 获取红包信息流水的接口
	
	public static String GET_RED_BAG="getRedBag"; //	抢红包接口
}
