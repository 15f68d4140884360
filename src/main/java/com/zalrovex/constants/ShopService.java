package com.zalrovex.constants;

/**
 * Method names of the shop service, matched exactly by the server.
 */
public class ShopService {
	// 得到附近周围的 年度引车人
	public static final String GET_YEAR_GREEN_PRIZE="getYearGreenPrize";
	// 得到附近周围的 年度最佳车主
	public static final String GET_YEAR_GOOD_PRIZE="getYearGoodPrize";
	// 得到附近周围的 最佳环境奖 车主
	public static final String GET_MONTH_GREEN_PRIZE="getMonthGreenPrize";
	// 得到附近最佳车主信息
	public static final String GET_MONTH_GOOD_PRIZE="getMonthGoodPrize";
	// 查询该组合中是否和最新的套餐中有重复种类的认证单
	public static final String IS_CAN_BUY_COMBO_ITEM="isCanBuyComboItems";
	// 查詢首页图片
	public static final String HOME_ITEM_IMAGE="getFourModelPicture";
	
	/**
	 * Newer variant, kept separate from GET_SHOP_COMBO_ITEMS.
	 */
	public static final String GET_SHOP_COMBO_ITEMS_NEW = "getShopComboItemsNew";
	// 广告
	public static final String GET_ALL_NEW_ADVERTISE="getAllNewAdvertise";
	// 认证车
	public static final String GET_ALL_CHECK_ITEM="getALLCheckItem";
	
	// 根据 登陆 车牌 和 车颜色 查询 相对应的 检测站点
	public final static String GET_ALL_CHECK_STATION="getAllCheckStation";
	// 查询所有 的 优惠套餐 吗
	public final static String GET_SHOP_COMBO_ITEMS="getShopComboItems";
	// 查询所有 的 认证车种类
	public final static String GET_SHOP_CHECK_ITEM="getShopCheckItem";

	// 查询金市区的接口
    public static final String QUERY_CITYS = "getAllCity";
    // 根据输入的字符搜索城市接口
    public static final String SEARCH_CITYS = "queryCityByNameOrLetter";

	/**
	 * Lists combo items; a single combo is fetched by ID with the next constant.
	 */
	public final static String GET_COMBO_ITEMS_LIST = "getComboItemsList";
	public final static String QUERY_COMBO_INFO_BY_ID = "queryComboItemsInforById";
	
	/**
	 * Prize dates, to go with the monthly and yearly prize queries above.
	 */
	public final static String GET_ALL_PRIZE_DATE = "getAllPrizeDate";
	// 查询該认证车要检查哪些
	public final static String GET_CHECK_ITEM_INFO_BY_ID = "queryCheckItemInforById";
	

}
