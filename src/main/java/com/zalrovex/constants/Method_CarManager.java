/*
 * Names of the car-management web-service methods, passed as the method argument of web-service
 * calls.
 */
package com.zalrovex.constants;

public class Method_CarManager {

	// 管理车辆
	public static final String QUERY_CAR_INFOS = "queryCarInfos";// 管理车辆里的车辆列表
	public static final String QUERY_CAR_INFO = "queryCarInfo";// 编辑车辆信息要回显的车辆内容
	public static final String SET_CAR_INFO_TO_SHOW = "setCarInfoToShow";// 设置是否显示车辆
	public static final String UPDATE_CAR_INFO = "updateCarInfo";// 编辑车辆信息
	public static final String ADD_CAR_INFO = "addCarInfo";// 新增车辆信息
	public static final String QUERY_CAR_PPS = "queryCarPPs";// 车辆品牌列表
	public static final String QUERY_SEARCH_CAR_PP = "queryCarPPInfos";// 搜索车辆信息
	public static final String QUERY_CAR_INFO_DES = "queryCarInfoDes";// 车辆信息详情
	/**
	 * These four lookups narrow a car step by step: brand, then maker and model, then
	 * displacement, then launch year, each query taking the choices made before it.
	 */
	public static final String QUERY_CS_AND_CXS_BY_PP = "queryCSAndCXSByPP";// 根据所选品牌查询品牌下的厂商和车型
	public static final String QUERY_PLS_BY_CS_CX = "queryPLSByCSAndCX";// 根据所选品牌车型查询排量
	public static final String QUERY_SCNF_BY_CS_CX_PL = "querySCNFByCSAndCXAndPL";// 根据所选品牌车型排量查询上市年份
	public static final String QUERY_WSCX_BY_CS_CX_PL_SCNF = "queryWSCXSByCSAndCXAndPLAndSCNF";// 根据所选品牌车型排量上市年份查询(五)位年份
	public static final String DELETE_CAR_INFOS = "deleteCarInfos";// 删除车辆信息
}
