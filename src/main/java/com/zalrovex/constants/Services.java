/*
 * Holds one service name for each operation-constant class here. None of the four is final.
 */
package com.zalrovex.constants;

public class Services {
	
	public static String SHOP_SERVICE="ShopService";

	public static String MEMBER_SERVICE = "MemberService";

	public static String RED_BAG_SERVICE = "RedBagService";

	public static String CAR_MANAGER_SERVICE="CarManagerService";
}
