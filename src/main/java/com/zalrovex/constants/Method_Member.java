/*
 * Names of the member web-service methods for login, profile, appointments, inspection results,
 * orders, year cards, coupons, payment, lottery, stations, verification codes, referrals and
 * version checks; each value is sent as the method name.
 */
package com.zalrovex.constants;

/**
 * Only constants; callers pass them to the web-service utility together with a service name such
 * as Services.MEMBER_SERVICE.
 */
public class Method_Member {
	public static final String LOGIN="login"; //登录
	public static final String UPDATE_USER="updateUser"; //用户信息修改
	public static final String UPDATE_USER_PIC="updateUserPic"; //头像信息修改
	public static final String QUERY_MEMBER_INFO="queryMemberInfo"; //会员信息查询
	public static final String GET_SIGN="getSign"; //获取签名

	public static final String QUERY_CHECK_SUGGEST = "queryCheckSuggestAndDescribe";// 检测建议

	public static final String QUERY_APPOINTMENTS="queryAppointments"; //预约信息查询
	public static final String SAVE_APPIONTMENT="saveAppointment"; //预约信息保存
	public static final String CANCEL_APPOINTMENT="cancelAppointment"; //取消预约
	public static final String IS_ORDER_STATION="isSameOderStationAndAppointmentStation"; //订单工位是否与预约工位相同
	
	public static final String QUERY_MEDICAL_EXAMIN_HISTORY="queryMedicalExamineHistory"; //检测历史信息数据
	public static final String QUERY_EXHAUST_RESULT="queryExhaustResult"; //尾气检测数据
	public static final String QUERY_OTHER_RESULT="queryOthersResult"; //其他检测数据
	
	public static final String QUERY_ORDERS="queryOrders"; //订单列表
	public static final String QUERY_ORDER_DES="queryOrderDes"; //订单详情
	public static final String CREATE_CHECK_ORDER="createCheckOrder"; //创建订单
	public static final String QUERY_CHECK_STATION_BY_CHECK_ORDER="queryCheckStationByCheckOrder"; //查看检测工位
	public static final String ADD_COMMENT_FOR_CHECK_ORDER = "addCommentForCheckOrder"; // 添加订单评论
	public static final String CANCEL_ORDER="cancelOrder"; //取消订单
	
	/**
	 * Year-card queries: whether a car has a card, the card price, and cards filtered by status.
	 */
	public static final String CAR_IS_YEAR_CARD = "carIsYearCard"; // 车辆是否有年卡
	public static final String GET_YEAR_CARD_MONEY = "getYearCardMoney";// 查询年卡金额
	public static final String QUERY_YEAR_CARD_BY_STATUS = "queryYearCardByStatus";// 根据状态查询年卡
	
	public static final String QUERY_COUPONS_BY_STATUS="queryCouponsByUseStatus"; //根据使用状态查询礼券
	public static final String QUERY_COUPON_NUM = "queryCouponNumber";// 获取优惠券数量
	
	public static final String QUERY_APPIONTMENT_NUM = "queryOrderNumber";// 获取预约记录数
	
	/**
	 * OrderPayActivity.createTrace sends this with Services.MEMBER_SERVICE; its response carries
	 * the result code and the notify URL for payment.
	 */
	public static final String CREATE_PAY_TRACE = "createPayTrace";// 创建支付单

	public static final String QUERY_CARS_NUM_COLOR="queryAllCarNumberNotNULL"; //获取所有车牌号
	
	public static final String GET_CHECK_TIME_SET="getCheckStationAvailableDateset"; //根据工位编码获取工位的可预约日期及时间段
	
	public static final String GET_STATION_DETAIL="getDetailByStationId"; //根据工位编码获取工位详细信息，返回的值要与工位列表中保持一致

	public static final String QUERY_USER_AWARD_LEVEL="queryUserAwardsLevel"; //查询用户获得的奖项级别
	public static final String GET_USER_PRIZE="getUserPrize"; //抽奖，已领取奖品
	public static final String GET_NEW_AWARD_USER="getNewAwardUser"; //获取幸运用户
	/**
	 * The lottery methods read the user's level and remaining draws, draw a prize, and list recent
	 * winners.
	 */
	public static final String QUERY_USER_LOTTERY_COUNT="queryUserLotteryCount"; //获取用户抽奖次数

	public static final String GET_ALL_STATION="getAllOpenedAndRecordedCheckStation"; //获取所有开通的检测工位信息
	
	public static final String GET_PHONE_VERIFICATION_CODE="getPhoneVerificationCode"; //获取手机验证码
	
	public static final String GET_RECOMMAND_URL="getRecommandUrl"; //获取 分享链接
	
	public static final String GET_RECOMMEND_COUNT_MONEY="getRecommendCountAndMoney"; //获取推荐的次数和金额

	public static final String GET_MAX_VERSION = "getMaxVersion";// 版本更新
}
