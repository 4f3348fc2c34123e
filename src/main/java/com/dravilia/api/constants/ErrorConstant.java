/*
 * Defines the numeric result codes and message strings for API calls and sorts codes into groups
 * by value. Server protocol failures use negative codes counting down from -100002, while
 * client-side SDK failures use positive codes near 190000, most built on a base of 190200. A
 * static map pairs success, the network code and the SDK-side codes with their messages for
 * getErrorMsg. The predicate methods test a code against either a single value or a numeric band.
 */
package com.dravilia.api.constants;

import java.util.HashMap;

public class ErrorConstant {

    public static final int ERR_CODE_SUCCESS = 0x00;

    /**
     * Bounds of the system, common business and business code bands; ERR_CODE_SYS_MAX is the limit
     * isSystemError compares against.
     */
    private static final int ERR_CODE_SYS_MIN = -100000;
    private static final int ERR_CODE_SYS_MAX = -1;

    private static final int ERR_CODE_COMMON_BIZ_MIN = -300000;
    private static final int ERR_CODE_COMMON_BIZ_MAX = -200001;

    private static final int ERR_CODE_BIZ_MIN = -1000000;
    private static final int ERR_CODE_BIZ_MAX = -300001;

    // ApiSDK
    private static final int ERR_CODE_API_SDK_MIN = 190000;
    /**
     * isApiSdkError treats this minimum as exclusive, so 190000 falls outside the SDK band while
     * 190001 through 199999 fall inside, including ERR_CODE_NETWORK_ERROR at 190100.
     */
    private static final int ERR_CODE_API_SDK_MAX = 199999;

    // Network Exception
    public static final int ERR_CODE_NETWORK_ERROR = 190100;

    // ApiSDK base
    private static final int ERR_CODE_API_SDK_BASE = 190200;

    // SERVER BASIC
    public static final int API_ERROR_BASIC = -100001;
    /**
     * Like every code below zero, this one makes isSystemError return true.
     */
    public static final String API_ERROR_BASIC_DMSG = "API_PROTO_FAIL_ERROR_BASIC: " + "服务端系统错误";

    // 协议错误码
    public static final int EC_API_PROTO_FAIL_MISS_PROTOPARAM = -100002;
    /**
     * Protocol codes count down by one per condition from -100002. None of them is a key in
     * errCodeMap, so their text lives only in the EM_ constant with the same suffix.
     */
    public static final int EC_API_PROTO_FAIL_MISS_PROTOVERSION = -100003;
    public static final int EC_API_PROTO_FAIL_API_UNAUTHORIZED = -100004;
    public static final int EC_API_PROTO_FAIL_ILEGEL_SIGN = -100005;
    public static final int EC_API_PROTO_FAIL_REQUEST_EXPIRED = -100006;
    public static final int EC_API_PROTO_FAIL_BADARGUMENT_T = -100007;
    public static final int EC_API_PROTO_FAIL_APPKEY_NOT_EXIST = -100008;
    /**
     * isSessionInvalid matches exactly this value.
     */
    public static final int EC_API_PROTO_FAIL_SESSION_EXPIRED = -100009;
    public static final int EC_API_PROTO_FAIL_API_NOT_FOUNDED = -100010;
    public static final int EC_API_PROTO_FAIL_SERVICE_NOT_EXIST = -100011;
    public static final int EC_API_PROTO_FAIL_SERVICE_TIMEOUT = -100012;
    public static final int EC_API_PROTO_FAIL_SERVICE_FAULT = -100013;
    public static final int EC_API_PROTO_FAIL_TRAFFIC_LIMIT = -100014;
    public static final int EC_API_PROTO_FAIL_INTERNAL_FAULT = -100015;
    public static final int EC_API_PROTO_FAIL_INVALID_HTTP_METHOD = -100016;

    public static final int EC_API_PROTO_FAIL_BIZPARAM_MISSED = -100017;
    public static final int EC_API_PROTO_FAIL_BIZPARAM_TYPE_ERROR = -100018;

    public static final int EC_API_PROTO_FAIL_SERVICE_INNER_FAULT = -100019;

    public static final int EC_API_PROTO_FAIL_EXPIRED_REQUEST = -100020;

    // 错误码描述
    public static final String EM_API_PROTO_FAIL_API_UNAUTHORIZED = "API_PROTO_FAIL_API_UNAUTHORIZED: " + "请求API未授权";
    /**
     * The text before each colon repeats the constant name minus its EM_ prefix, followed by a
     * Chinese description. For example, -100005 pairs with the string that starts
     * API_PROTO_FAIL_ILEGEL_SIGN.
     */
    public static final String EM_API_PROTO_FAIL_ILEGEL_SIGN = "API_PROTO_FAIL_ILEGEL_SIGN: " + "非法请求签名";
    public static final String EM_API_PROTO_FAIL_REQUEST_EXPIRED = "API_PROTO_FAIL_REQUEST_EXPIRED: " + "请求失效";
    public static final String EM_API_PROTO_FAIL_BADARGUMENT_T = "API_PROTO_FAIL_BADARGUMENT_T: " + "请求参数t非法";
    public static final String EM_API_PROTO_FAIL_APPKEY_NOT_EXIST = "API_PROTO_FAIL_APPKEY_NOT_EXIST: " + "appkey不存在";
    public static final String EM_API_PROTO_FAIL_SESSION_EXPIRED = "API_PROTO_FAIL_SESSION_EXPIRED: " + "Session过期";
    public static final String EM_API_PROTO_FAIL_API_NOT_FOUNDED = "API_PROTO_FAIL_API_NOT_FOUNDED: " + "请求API不存在";
    public static final String EM_API_PROTO_FAIL_SERVICE_NOT_EXIST = "API_PROTO_FAIL_SERVICE_NOT_EXIST: " + "请求服务不存在";
    public static final String EM_API_PROTO_FAIL_SERVICE_TIMEOUT = "API_PROTO_FAIL_SERVICE_TIMEOUT: " + "请求服务超时";
    public static final String EM_API_PROTO_FAIL_SERVICE_FAULT = "API_PROTO_FAIL_SERVICE_FAULT: " + "请求服务故障";
    public static final String EM_API_PROTO_FAIL_TRAFFIC_LIMIT = "API_PROTO_FAIL_TRAFFIC_LIMIT: " + "流量限制";
    public static final String EM_API_PROTO_FAIL_INTERNAL_FAULT = "API_PROTO_FAIL_INTERNAL_FAULT: " + "系统内部故障";
    public static final String EM_API_PROTO_FAIL_INVALID_HTTP_METHOD = "API_PROTO_FAIL_INVALID_HTTP_METHOD: " + "HttpMethod验证错误";
    public static final String EM_API_PROTO_FAIL_MISS_PROTOPARAM = "API_PROTO_FAIL_MISS_PROTOPARAM: " + "缺少协议参数";
    public static final String EM_API_PROTO_FAIL_MISS_PROTOVERSION = "API_PROTO_FAIL_MISS_PROTOVERSION: " + "缺少协议版本";

    public static final String EM_API_PROTO_FAIL_BIZPARAM_MISSED = "API_PROTO_FAIL_BIZPARAM_MISSED: " + "缺少业务参数";
    public static final String EM_API_PROTO_FAIL_BIZPARAM_TYPE_ERROR = "API_PROTO_FAIL_BIZPARAM_TYPE_ERROR: " + "业务参数类型错误";

    public static final String EM_API_PROTO_FAIL_SERVICE_INNER_FAULT = "API_PROTO_FAIL_SERVICE_INNER_FAULT: " + "服务内部故障";

    public static final String EM_API_PROTO_FAIL_EXPIRED_REQUEST = "API_PROTO_FAIL_EXPIRED_REQUEST: " + "请求已过期";

    // 获取rtcode出错
    public static final int ERR_CODE_GET_RTCODE_ERROR = ERR_CODE_API_SDK_BASE + 1;
    // jsonData为空
    public static final int ERR_CODE_JSONDATA_BLANK = ERR_CODE_API_SDK_BASE + 2;
    // 解析JSONDATA错误
    public static final int ERR_CODE_JSONDATA_PARSE_ERROR = ERR_CODE_API_SDK_BASE + 3;
    // 非法的ApiRequest
    public static final int ERR_CODE_APIREQUEST_INVALID_ERROR = ERR_CODE_API_SDK_BASE + 4;
    // ApiProxy初始化失败
    public static final int ERR_CODE_APIPROXY_INIT_ERROR = ERR_CODE_API_SDK_BASE + 5;

    // 生成签名失败
    public static final int ERR_CODE_GENERATE_API_SIGN_ERROR = ERR_CODE_API_SDK_BASE + 6;

    // API锁定错误码
    public static final int ERR_CODE_API_LOCKED_IN_10_SECONDS = ERR_CODE_API_SDK_BASE + 7;

    // 41X防刷错误码
    public static final int ERR_CODE_API_41X_ANTI_ATTACK = ERR_CODE_API_SDK_BASE + 8;

    //异步请求结果错误码
    public static final int ERR_CODE_API_ASYNC_RESULT = ERR_CODE_API_SDK_BASE + 9;

    //异步请求的结果为空或已过期
    public static final int ERR_CODE_API_ASYNC_RT_IS_NULL = ERR_CODE_API_SDK_BASE + 10;

    //异步调用超时错误码
    public static final int ERR_CODE_API_ASYNC_CALL_TIMEOUT = ERR_CODE_API_SDK_BASE + 11;
    
    // 缺少协议参数
    public static final int ERR_CODE_MISS_PROTO_PARAM = ERR_CODE_API_SDK_MIN + 12;
    
    // 缺少业务参数
    public static final int ERR_CODE_MISS_BIZ_PARAM = ERR_CODE_API_SDK_BASE + 13;

    /**
     * The client-side messages below put an ANDROID_SYS_ tag before the colon. Success uses
     * SUCCESS instead, and the network message carries no tag at all.
     */
    public static final String ERR_MSG_SUCCESS = "SUCCESS: " + "API调用成功。";

    // 网络不稳定
    public static final String ERR_MSG_NETWORK_ERROR = "网络不稳定，请重试";

    // 获取rtcode出错错误信息
    public static final String ERR_MSG_GET_RTCODE_ERROR = "ANDROID_SYS_GET_RTCODE_ERROR: " + "获取rtcode错误";

    // jsonData为空错误信息
    public static final String ERR_MSG_JSONDATA_BLANK = "ANDROID_SYS_JSONDATA_BLANK: " + "返回JSONDATA为空";

    // 解析JSONDATA错误
    public static final String ERR_MSG_JSONDATA_PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR: " + "解析JSONDATA错误";

    // 非法的ApiRequest
    public static final String ERR_MSG_APIREQUEST_INVALID_ERROR = "ANDROID_SYS_APIREQUEST_INVALID_ERROR: " + "非法的ApiRequest";

    // ApiProxy初始化失败
    public static final String ERR_MSG_APIPROXY_INIT_ERROR = "ANDROID_SYS_APIPROXY_INIT_ERROR: " + "ApiProxy初始化失败";

    // 生成签名失败
    public static final String ERR_MSG_GENERATE_API_SIGN_ERROR = "ANDROID_SYS_GENERATE_API_SIGN_ERROR: " + "生成Api签名sign失败";

    // API锁定错误信息
    public static final String ERR_MSG_API_LOCKED_IN_10_SECONDS = "ANDROID_SYS_API_LOCKED_IN_10_SECONDS: " + "API被锁定10秒";

    // API 41X错误信息
    public static final String ERR_MSG_API_41X_ANTI_ATTACK = "ANDROID_SYS_API_41X_ANTI_ATTACK: " + "API执行41X防刷";

    //API异步请求结果错误信息
    public static final String ERR_MSG_API_ASYNC_RESULT = "ANDROID_SYS_API_ASYNC_RESULT: " + "返回API异步调用结果";

    //API异步请求结果为空或已过期错误信息
    public static final String ERR_MSG_API_ASYNC_RT_IS_NULL = "ANDROID_SYS_API_ASYNC_RT_IS_NULL: " + "API异步请求的结果为空或已过期";

    //API异步调用超时错误信息
    public static final String ERR_MSG_API_ASYNC_CALL_TIMEOUT = "ANDROID_SYS_API_ASYNC_CALL_TIMEOUT: " + "API异步调用超时";
    
    // 缺少协议参数
    public static final String ERR_MSG_MISS_PROTO_PARAM = "ANDROID_SYS_MISS_PROTO_PARAM: " + "缺少协议参数";
    
    //缺少业务参数
    public static final String ERR_MSG_MISS_BIZ_PARAM = "ANDROID_SYS_MISS_BIZ_PARAM: " + "缺少业务参数";

    /**
     * Filled once by the static block below. It must be declared above that block, because static
     * initializers run in source order and a put on a still-null field would throw
     * NullPointerException. The int codes are boxed into Integer keys.
     */
    static HashMap<Integer, String> errCodeMap = new HashMap<Integer, String>();

    static {
        errCodeMap.put(ERR_CODE_SUCCESS, ERR_MSG_SUCCESS);
        errCodeMap.put(ERR_CODE_NETWORK_ERROR, ERR_MSG_NETWORK_ERROR);
        errCodeMap.put(ERR_CODE_GET_RTCODE_ERROR, ERR_MSG_GET_RTCODE_ERROR);
        errCodeMap.put(ERR_CODE_JSONDATA_BLANK, ERR_MSG_JSONDATA_BLANK);
        errCodeMap.put(ERR_CODE_JSONDATA_PARSE_ERROR, ERR_MSG_JSONDATA_PARSE_ERROR);
        errCodeMap.put(ERR_CODE_APIREQUEST_INVALID_ERROR, ERR_MSG_APIREQUEST_INVALID_ERROR);
        errCodeMap.put(ERR_CODE_APIPROXY_INIT_ERROR, ERR_MSG_APIPROXY_INIT_ERROR);
        errCodeMap.put(ERR_CODE_GENERATE_API_SIGN_ERROR, ERR_MSG_GENERATE_API_SIGN_ERROR);
        errCodeMap.put(ERR_CODE_API_LOCKED_IN_10_SECONDS, ERR_MSG_API_LOCKED_IN_10_SECONDS);
        errCodeMap.put(ERR_CODE_API_41X_ANTI_ATTACK, ERR_MSG_API_41X_ANTI_ATTACK);
        errCodeMap.put(ERR_CODE_API_ASYNC_RESULT, ERR_MSG_API_ASYNC_RESULT);
        errCodeMap.put(ERR_CODE_API_ASYNC_RT_IS_NULL, ERR_MSG_API_ASYNC_RT_IS_NULL);
        errCodeMap.put(ERR_CODE_API_ASYNC_CALL_TIMEOUT, ERR_MSG_API_ASYNC_CALL_TIMEOUT);
        // ERR_CODE_MISS_PROTO_PARAM is built on ERR_CODE_API_SDK_MIN, giving 190000 + 12 = 190012,
        // whereas its neighbours come from the 190200 base. Its key is still distinct from every
        // other key put here.
        errCodeMap.put(ERR_CODE_MISS_PROTO_PARAM, ERR_MSG_MISS_PROTO_PARAM);
        errCodeMap.put(ERR_CODE_MISS_BIZ_PARAM, ERR_MSG_MISS_BIZ_PARAM);
    }

    /**
     * Any code the static block did not put returns null from HashMap.get. This includes every
     * negative protocol code, so callers must handle a null message.
     */
    public static String getErrorMsg(int errCode) {
        return errCodeMap.get(errCode);
    }

    public static boolean isSuccess(int errCode) {
        return ERR_CODE_SUCCESS == errCode;
    }

    /**
     * Returns true for any negative code, so the common-business and business bands and every
     * protocol code also count. Zero, and every positive code including the SDK ones, return
     * false.
     */
    public static boolean isSystemError(int errCode) {
        return errCode <= ERR_CODE_SYS_MAX;
    }

    public static boolean isNetworkError(int errCode) {
        return ERR_CODE_NETWORK_ERROR == errCode;
    }

    public static boolean isApiSdkError(int errCode) {
        // 190000 returns false, while 190001 and 199999 return true. The network code 190100 and
        // every SDK-derived code fall inside this band, so this method and isNetworkError can both
        // be true for the same code.
        return errCode > ERR_CODE_API_SDK_MIN && errCode <= ERR_CODE_API_SDK_MAX;
    }

    /**
     * 是否SESSION过期
     */
    public static boolean isSessionInvalid(int errCode) {
        // Compares against -100009.
        return EC_API_PROTO_FAIL_SESSION_EXPIRED == errCode;
    }

    /**
     * API返回41X防刷错误
     */
    public static boolean is41XResult(int errCode) {
        // Compares against 190200 + 8 = 190208.
        return ERR_CODE_API_41X_ANTI_ATTACK == errCode;
    }


    /**
     * 判断Api是否锁定10秒
     */
    public static boolean isApiLockedResult(int errCode) {
        // Compares against 190200 + 7 = 190207, one below the 41X code.
        return ERR_CODE_API_LOCKED_IN_10_SECONDS == errCode;
    }

}
