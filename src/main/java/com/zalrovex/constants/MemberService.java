/*
 * Lists the member service's operation names as String constants. They cover login and account
 * data, appointments, payments and orders, cards, coupons, awards and version checks. Each
 * constant's value, not its Java name, is the string that names the operation, and several values
 * differ from their names. Every field here is static final with a literal, so callers inline the
 * values at compile time.
 */
package com.zalrovex.constants;

/**
 * QUERY_APPOINTMENTS and QUERY_APPOINTMENTS_NEW both hold "newQueryAppointments".
 * CANCEL_APPOINTMENT_NEW and CANCEL_APPOINTMENT both hold "newCancelAppointment". Each pair
 * therefore reaches the same operation, and changing one value without the other splits them.
 */
public class MemberService {

	// 检查是否有权限登录（是否绑定手机号码）
	public static final String IS_AUTHORIZATE_FOR_USER = "isAuthorizateForUser";
	// 查询会员信息
	public static final String QUERY_MEMBER_INFO = "queryMemberInfo";
	// 新建预约
	public final static String SAVE_APPOINTMENT_NEW = "newAppointment";
	// 查询预约
	public final static String QUERY_APPOINTMENTS = "newQueryAppointments";
	// 查询预约
	public final static String QUERY_APPOINTMENTS_NEW = "newQueryAppointments";
	// 取消预约
	public final static String CANCEL_APPOINTMENT_NEW = "newCancelAppointment";
	// 从登录账号获得车辆信息（车牌与车颜色）
	public static final String QUERY_CARS_NUM_COLOR = "queryAllCarNumberNotNULL";
	// 创建支付 方式 --充值认证车
	public final static String CREATE_PAY_TRACE = "createPayTrace";
	// 创建支付方式 --- 生成 订单
	public static final String CREATE_PAY_TRACE_NEW = "createPayTraceNew";
	// 查询所有种类的认证车
	public static final String QUERY_KIND_OF_SERVICE_COUNT = "queryKindOfServiceCount";
	// 查询认证车数量
	public static final String CONFIRM_SERVICE_COUNT = "confirmServiceCount";
	// 通过状态 查询认证车
	public static final String QUERY_SERVICE_BY_STATUS = "queryServiceByStatus";
	// 转让认证车
	public static final String CHANGE_SERVICE_TRANSFERD = "changeServiceTransferd";
	// 认证车和点检卡转让情况查询
	public static final String YEAR_CARD_IS_TRANSFERED = "yearCardIsTransfered";
	// 放弃认证车
	public static final String CANCEL_SERVICE = "cancelService";
	// 认证车 放弃后 召回
	public static final String RECALL_SERVICE = "recallService";
	// 确认认证车在线级别接口
	public static final String CONFIRM_SERVICE = "confirmService";
	
	
	
	// 用户 对文件 的 检验报告
	public static final String QUERY_CHECK_SUGGEST = "queryCheckSuggestAndDescribe";
	// 修改用户信息
	public static final String UPDATE_USER = "updateUser";
	// 查询 所有点检卡种类
	public static final String QUERY_KIND_CARD_COUNT = "queryKindOfYearCardCount";
	// 购买点检卡 生效
	public static final String GET_YEAR_CARD_MONEY = "getYearCardMoney";
	// 查询点检卡
	public static final String QUERY_YEAR_CARD_BY_STATUS = "queryYearCardByStatus";
	// 转移 点检卡
	public static final String YEAR_CARD_GIVE_OTHER = "changeYearCardTransferd";
	// 放弃 点检卡传值
	public static final String CANCEL_ORDER = "cancelOrder";
	// 召回 点检卡
	public static final String 	RECALL_YEAR_CARD = "recallYearCard";
	// 查询配件 部位
	public final static String QUERY_SELECTED_CONFIRM_SERVICE = "querySelectedConfirmService";
	//查询所有 排气结果
	public static final String QUERY_EXHAUST_RESULT = "queryExhaustResult";
	//查询所有 非排气结果
	public static final String QUERY_OTHER_RESULT = "queryOthersResult";
	// 通过登陆的车牌和颜色查询所有相关的检测站点
	public static final String QUERY_CHECK_STATION_BY_CHECK_ORDER = "queryCheckStationByCheckOrder";
	// 通过状态 查询车险订单
	public final static String QUERY_ORDERS = "queryOrders";
	// 查询 VMAS 过程数据
	public final static String QUERY_PROCESS_VMAS_DATA="queryProcessVmasData";
	// 取消预约
	public final static String CANCEL_APPOINTMENT="newCancelAppointment";
	// 根据预约时间查询出所用开放的检测站
	public final static String GET_ALL_STATION="getAllOpenedAndRecordedCheckStation";

	// 通过车牌号与预约时间 和 点 订单号 判断是否需要转站
	public final static String IS_ORDER_STATION="isSameOderStationAndAppointmentStation";
	// 更改用户头像
	public final static String UPDATE_USER_PIC="updateUserPic";
	// 获取签名
	public static final String GET_SIGN="getSign";
	// 查询用户 省市里 奖次数
		 public static final String QUERY_USER_AWARD_LEVEL="queryUserAwardsLevel"; 
	//更改获奖状态
		 public static final String GET_USER_PRIZE="getUserPrize";
	// 转盘抽奖次数
		 public static final String QUERY_USER_LOTTERY_COUNT="queryUserLotteryCount";
	 // 查看会员信息
		 public static final String GET_MEMBER_GRADE="getMemberGrade";
		 // 获得所附近的省市里
		 public static final String GET_NEW_AWARD_USER="getNewAwardUser";
		 /**
		  * The constant name and its value match here, so searching for either finds the same
		  * operation.
		  */
		 public final static String QUERY_ORDER_DES = "queryOrderDes";
		 // 添加评价信息
		 public static final String ADD_COMMENT_FOR_CHECK_ORDER="addCommentForCheckOrder";
		 // 根据 点检卡状态  查有 所有的点检卡
		 public static final String QUERY_YEAR_CARD_BY_STATUS_NEW="queryYearCardByStatusNew";
		 
		 /**
		  * Its value ends in "2", so it names a different operation from
		  * QUERY_YEAR_CARD_BY_STATUS_NEW even though the two constant names are close.
		  */
		 public static final String QUERY_YEAR_CARD_BY_STATUS_NEW_TWO="queryYearCardByStatusNew2";
		 // 获取检测站可预约日期
		 public static final String GET_CHECK_TIME_SET="newGetCheckStationAvailableDateset";
		 // 车型是否有点检卡
		 public static final String CAR_IS_YEAR_CARD="carIsYearCard";
		 // 是否有使用过的订单或点检卡
		 public static final String IS_HAVE_ORDER_YEARCARD="isHaveUsedCheckOrderOrYearCard";
		 // 查询订单或者点检卡是否被转让
		 public static final String QUERY_ORDER_YEARCARD="queryUsedCheckOrderOrYearCard";
		 // 获取手机验证码
		 public static final String GET_PHONE_VERIFICATION_CODE="getPhoneVerificationCode";
		 //预约 --充值认证车
		 public final static String NEW_PAY_TRACE = "newPayTrace";
		 // 生成订单
		 public final static String CREATE_CHECK_ORDER = "createCheckOrder";
		 /**
		  * Distinct from CREATE_CHECK_ORDER's value, so picking the wrong constant silently calls
		  * the other operation.
		  */
		 public final static String CREATE_CHECK_ORDER_NEW = "createCheckOrderNew";
		
	
    /**
     * These entries use four-space indentation, but they belong to the same class and behave like
     * every other constant.
     */
    public static final String LOGIN = "login";
    /**
     * The value is "isForceUpdate", not a name built from GET_VERSION_INFO, so trace calls by the
     * string.
     */
    public static final String GET_VERSION_INFO = "isForceUpdate";// 获取软件版本信息
    public static final String GET_RECOMMAND_URL = "getRecommandUrl";
    public static final String GET_RECOMMEND_COUNT_MONEY = "getRecommendCountAndMoney";
    /**
     * The value spells "Outline" as one word while the constant splits it as OUT_LINE, and the
     * same holds for the two lines below.
     */
    public static final String GET_REGISTER_OUT_LINE = "getRegisterOutline";
    public static final String GET_BLUE_AIR_PRIZE_OUT_LINE = "getBlueAirPrizeOutline";
    public static final String QUERY_SERVICE_CONFIRM_OUT_LINE = "queryServiceConfirmOutline";
    public static final String GET_YEAR_CARD_INFO = "getYearCardInfo";
	
	/**
	 * Only the value string matters to the receiving side, so renaming the Java constant is
	 * harmless, but editing its value is not.
	 */
	public static final String QUERY_COUPON_NUM = "queryCouponNumber"; // 查询优惠卷张数
	
	public static final String GET_STATION_DETAIL = "getDetailByStationId"; // 查询检测站详情
	
	public static final String QUERY_COUPONS_BY_STATUS = "queryCouponsByUseStatus"; // 查询优惠卷信息
	public static final String QUERY_MEDICAL_EXAMIN_HISTORY = "queryMedicalExamineHistory"; // 获取车辆诊断信息

	/**
	 * The constant says APPIONTMENT but the value is "queryOrderNumber", so search by the value
	 * when matching it to the other end.
	 */
	public static final String QUERY_APPIONTMENT_NUM = "queryOrderNumber"; // 查询预约单的数量
	
	/**
	 * The constant name and value differ in wording, NEAR_PRIZE_INFO against queryNearPrizeInfo,
	 * but they match once case is ignored.
	 */
	public static final String QUERY_NEAR_PRIZE_INFO = "queryNearPrizeInfo";  //查询附件幸运儿
	
}
