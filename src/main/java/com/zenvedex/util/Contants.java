/*
 * Groups constants shared across the package: a DEBUG flag, a broadcast action name, the
 * SharedPreferences file name "users" and the key names used for entries in that file.
 */
package com.zenvedex.util;

public class Contants
{
	/**
	 * As a compile-time constant it is inlined into code that reads it, so changing it means
	 * recompiling those classes.
	 */
	public static final boolean		DEBUG								= true;
	// 定位广播 ACTION
	public static final String		ACTION_UPLOADLOC					= "com.zenvedex.service.uploadloc";
	// sp
	public static final String		SHAREDPREFERENCES_USERS				= "users";
	/** oa名字 */
	public static final String		SHAREDPREFERENCES_USERS_OA_NAME		= "oa_name";
	/** oa密码 */
	public static final String		SHAREDPREFERENCES_USERS_OA_PASS		= "oa_pass";
	/** 是否在工作中(已经有了订单) */
	public static final String		SHAREDPREFERENCES_USERS_ISCHECK		= "ISCHECK";

	/** 当前订单ID */
	public static final String		SHAREDPREFERENCES_USERS_CURRENTORDER_ID	= "currentorder_id";
	
	public static final String		SHAREDPREFERENCES_USERS_IS_MYLOCATIONMANAGER_STARTGPS	= "IS_MyLocationManager_startGPS";
	
	public static final String		SHAREDPREFERENCES_USERS_FLOATINGBTNSHOW	= "floatingbtnshow";
	
	
	
	public static final String		SHAREDPREFERENCES_USERS_IMEI	= "imei";
	
	
	public static final String		SHAREDPREFERENCES_USERS_ISELECTROMOBILE	= "iselectromobile";
	
	
}
