package com.dravilia.buyer.app;

import android.os.Environment;

public class Constants {
	
	/**
	 * Evaluated when the class first loads, and all paths below derive from it. With storage at
	 * /sdcard, APP_CRASH_LOG_PATH is /sdcard/data/com.dravilia.express/temp/log, without the trailing
	 * slash the others have.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	
	public static final String APP_CAMERA_PATH = SDCARD_PATH + "/DCIM/Camera/";
	
	/**
	 * 包名
	 */
	public static final String APP_PACKAGE_NAME = "com.dravilia.express";
	
	/**
	 * app数据目录
	 */
	public static final String APP_DATA_PATH = SDCARD_PATH+"/data/"+APP_PACKAGE_NAME+"/";
	
	/**
	 * 临时目录
	 */
	public static final String APP_TEMP_PATH = APP_DATA_PATH+"temp/";
	
	/**
	 * 日志目录
	 */
	public static final String APP_CRASH_LOG_PATH = APP_TEMP_PATH+"log";

	/**
	 * 用户类型
	 */
	public static final int USER_TYPE = 1;
}
