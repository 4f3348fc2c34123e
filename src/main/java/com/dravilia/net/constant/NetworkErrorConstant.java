/*
 * Network result codes: 200 for success and negative numbers for client-side failures. A static
 * SparseArray maps each defined code to a description, and getErrMsg reads from it.
 */
package com.dravilia.net.constant;

import android.util.SparseArray;

public class NetworkErrorConstant {
	public static final int NETWORK_ERROR = -1;	// 网络错误
	public static final int CONNECT_CANCEL = -2;	// 请求被取消
	
	public static final int HTTP_SC_OK  = 200; // 调用成功
     
    public static final int REQUEST_URL_ERROR = -5; 
    public static final int READ_RESPONSE_ERROR = -6;
	public static final int API_SPDY_RETRY_ERROR = -7;
	public static final int API_SPDY_PROTOCOL_ERROR = -8;
	public static final int API_SPDY_STREAM_CLOSE_ERROR = -9;
	public static final int API_SPDY_TIMEOUT_ERROR = -10;
	public static final int API_SPDY_SESSION_FAILED = -11;
	public static final int API_REMOTE_CALL_FAILED = -12;
	
	/**
	 * Package-visible and mutable, keyed by the int codes above; the static block fills it once
	 * when the class loads.
	 */
	static SparseArray<String> errDesc = new SparseArray<String>();
	static {
		errDesc.put(HTTP_SC_OK, "调用成功");
		errDesc.put(NETWORK_ERROR, "网络错误");
		errDesc.put(CONNECT_CANCEL, "请求被取消");
		errDesc.put(REQUEST_URL_ERROR, "REQUEST URL错误");
		errDesc.put(READ_RESPONSE_ERROR, "请求读取内容失败");
		errDesc.put(API_SPDY_RETRY_ERROR, "尝试多次失败,降级");
		errDesc.put(API_SPDY_PROTOCOL_ERROR, "SPDY请求失败,降级");
		errDesc.put(API_SPDY_STREAM_CLOSE_ERROR, "SPDY请求失败");
		errDesc.put(API_SPDY_TIMEOUT_ERROR, "SPDY 请求超时");
		errDesc.put(API_SPDY_SESSION_FAILED, "SPDY SESSION请求失败");
		errDesc.put(API_REMOTE_CALL_FAILED, "远程方法调用错误");
	}
	
	/**
	 * SparseArray.get returns null for any code without an entry, so getErrMsg(-3) or
	 * getErrMsg(404) yields null and callers must handle that.
	 */
	public static String getErrMsg(int errCode) {
		return errDesc.get(errCode);
	}

}
