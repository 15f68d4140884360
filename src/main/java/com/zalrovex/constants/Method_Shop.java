/*
 * Names of the shop web-service methods for cities, check items, combo packages, stations,
 * advertisements and prize calendars, each value sent as the method name.
 */
package com.zalrovex.constants;

public class Method_Shop {
	/**
	 * City list and city search by name or letter, both used before choosing a station.
	 */
	public static final String QUERY_CITYS = "getAllCity";
	public static final String SEARCH_CITYS = "queryCityByNameOrLetter";
	public static final String GET_SHOP_CHECK_ITEM = "getShopCheckItem"; // 查询所有检测项目
	public static final String GET_SHOP_COMBO_ITEMS = "getShopComboItems"; // 查询所有组合套餐
	public static final String GET_ALL_CHECK_STATION = "getAllCheckStation"; // 查询所有检测工位
	public static final String GET_ALL_NEW_ADVERTISE = "getAllNewAdvertise";// 查询所有广告
	/**
	 * Differs from GET_SHOP_CHECK_ITEM only in the method name sent, so each reaches a separate
	 * server method.
	 */
	public static final String GET_ALL_CHECK_ITEM = "getALLCheckItem";// 查询所有检测项目
	public static final String QUERY_COMBO_INFO_BY_ID="queryComboItemsInforById";// 获取组合套餐详情，同时获取其下属单一套餐详情
	public static final String GET_CHECK_ITEM_INFO_BY_ID="queryCheckItemInforById";// 获取单一检测项目信息
	public static final String GET_ALL_PRIZE_DATE="getAllPrizeDate"; //获取所有有奖的日期
	public static final String GET_MONTH_GREEN_PRIZE="getMonthGreenPrize"; //获取当月绿色出行奖品
	public static final String GET_MONTH_GOOD_PRIZE="getMonthGoodPrize"; //获取当月优质客户奖品
	public static final String GET_YEAR_GREEN_PRIZE="getYearGreenPrize"; //获取当年绿色出行奖品
	public static final String GET_YEAR_GOOD_PRIZE="getYearGoodPrize"; //获取当年优质客户奖品
}
