/*
 * Groups three callback interfaces, all extending NetworkListener: finish, HTTP status code and
 * progress. Each one also receives the caller's note object.
 */
package com.dravilia.net.channel;

import java.util.List;
import java.util.Map;

public class NetworkCallback {
	/**
	 * 任务执行完、刷新界面，处理异常的回调接口
	 */
	public interface FinishListener extends NetworkListener{
		void onFinished(NetworkEvent.FinishEvent event, Object note);
	}
	
	/**
	 * 处理HTTP STATUS CODE 的回调接口
	 */
	public interface ResponseCodeListener extends NetworkListener{
		/**
		 * Receives the raw status code together with the response headers, each header name mapped
		 * to its list of values.
		 */
		boolean onResponseCode(int httpStatusCode, Map<String, List<String>> responseHeaders, Object note);
	}
	
	public interface ProgressListener extends NetworkListener{
		void onDataReceived(NetworkEvent.ProgressEvent event, Object note);
	}
}
