/*
 * Gathers the car-management operation names as String constants. Each value, not its Java name,
 * is the text that identifies an operation. Services holds the matching "CarManagerService" name.
 */
package com.zalrovex.constants;

/**
 * Every field is static final with a literal value, so callers inline it at compile time and must
 * be recompiled after any value change.
 */
public class CarManagerService {
	
	// 查询车辆型号及其损失状况
	public final static String QUERY_CAR_INFO = "queryCarInfo";
	// 查询该用户车辆型号及其损失状况
	public final static String QUERY_CAR_INFOS = "queryCarInfos";
	// 查询品牌列表接口
	public static final String QUERY_CAR_PPS = "queryCarPPs";
	// 查询车系与车型列表接口
	public static final String QUERY_CS_AND_CXS_BY_PP = "queryCSAndCXSByPP";
	// 根据品牌名称与车辆型号查询排量列表接口
	public static final String QUERY_PLS_BY_CS_CX = "queryPLSByCSAndCX";
	// 根据车系、车型和排量判断生产年份接口
	public static final String QUERY_SCNF_BY_CS_CX_PL = "querySCNFByCSAndCXAndPL";
	// 通过品牌、型号、排量、生产年份查询所属外形车型数据的接口
	public static final String QUERY_WSCX_BY_CS_CX_PL_SCNF = "queryWSCXSByCSAndCXAndPLAndSCNF";
	// 添加车辆标签接口
	public static final String ADD_CAR_INFO = "addCarInfo";
	// 更新车辆标签接口
	public static final String UPDATE_CAR_INFO = "updateCarInfo";
	// 删除车辆标签接口
	public static final String DELETE_CAR_INFOS = "deleteCarInfos";
	// 设置车辆标签接口
	public static final String SET_CAR_INFO_TO_SHOW = "setCarInfoToShow";
	// 认证车品牌查詢
	public static final String QUERY_SEARCH_CAR_PP="queryCarPPInfos";
	// 查看车辆型号及其损失状况信息
	public final static String QUERY_CAR_INFO_DES = "queryCarInfoDes";
}
