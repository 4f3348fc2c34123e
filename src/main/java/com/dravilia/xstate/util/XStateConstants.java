/*
 * Holds the string names used as map keys by XState and as identifiers elsewhere in the SDK.
 * XState.init writes the entries for KEY_IMEI, KEY_IMSI, KEY_DEVICE_ID and KEY_UA. Callers can
 * read and write entries under any key through setValue and getValue, with these constants as
 * shared names.
 */
package com.dravilia.xstate.util;

public class XStateConstants {
    public static final String KEY_SID = "sid";
    public static final String KEY_SID_ECODE = "sid_ecode";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_TIME = "t";
    public static final String KEY_TIME_OFFSET = "t_offset";
    public static final String KEY_UA = "ua";
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_APP_SECRET = "appSecret";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_API_PROTOCOL_VERSION = "api_pv";
    public static final String KEY_API_SDK_VERSION = "apiSdk_v";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_NET_TYPE = "netType";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_APP_BACKGROUND = "AppBackground";
    public static final String KEY_NQ = "nq";

    /**
     * PhoneInfo.getPhoneBaseInfo appends this text literally after "APISDK/" in the user-agent it
     * builds and caches.
     */
    public static final String SDK_VERSION_REPLACE_VALUE = "$$#sdk_version#$$";
    /**
     * These action names start with the package name and end with a suffix that matches the
     * related key.
     */
    public static final String ACTION_NET_TYPE = "com.dravilia.xstate.netType";
    public static final String ACTION_NQ = "com.dravilia.xstate.nq";
}
