package com.dravilia.api.listener;

import com.dravilia.api.entity.ApiResponse;

/**
 * 接口回調接口
 */
public class ApiCallback {
	
	/**
	 * API异步接口回調侦听器<br>
	 * <p>
	 * 封装<code>BusinessSuccessResponse</code>常用回調侦听接口<br>
	 */
	public interface ApiBasicListener extends ApiListener {
		/**
		 * api成功回調.
		 *   
		 * @param response
		 *            BusinessSuccessResponse对象
		 *            {@link com.dravilia.api.entity.ApiResponse}
		 * @param reqContext 异步请求上下文
		 * @param outDo
		 *            api返回業務對象. <br>
		 *            未指定返回業務對象class时,此参数为null.
		 */
		void onSuccess(ApiResponse response, Object reqContext, Object outDo);
		
		/**
		 * 网络错误或者系統錯誤回調.
		 * <p>
		 * 包括系統錯誤、41X結果、接口鎖定、網路異常及SDK處理異常.
		 * 
		 * @param response
		 *            返回ApiResponse对象
		 *            {@link com.dravilia.api.entity.ApiResponse}
		 * @param reqContext
		 *            异步请求上下文
		 */
		void onSystemError(ApiResponse response, Object reqContext);
		
		/**
		 * 请求後,返回非BusinessSuccessResponse回調.
		 * 
		 * @param response
		 *            返回ApiResponse对象.{@link com.dravilia.api.entity.ApiResponse}
		 * @param reqContext
		 *            异步请求上下文
		 */
		void onError(ApiResponse response, Object reqContext);

	}

	/**
	 * API異步接口回調侦听器.
	 * <p>
	 * 封装加载接口在接收到header時的回調.
	 */
	public interface ApiHeaderListener extends ApiListener {
		/**
		 * header回調实现.
		 * <p>
		 * 开发者可根据需要在此回调中解释header値.
		 * 
		 * @param headerEvent
		 *            加载接口在接收到header時的回調
		 * @param reqContext
		 *            异步请求上下文
		 */
		void onHeader(ApiHeaderEvent headerEvent, Object reqContext);

	}
	
	/**
	 * 包含onFinish回調同時有ApiFinishEvent对象接口
	 */
	public interface ApiFinishListener extends ApiBasicListener{
		
		/**
		 * 请求完成回調
		 * <p> 
		 * 方法对网络错误,系統錯誤,业务错误都进行统一处理.
		 * 
		 * @param finishEvent
		 *            BusinessSuccessResponse实体的事件对象,在onFinish内回調,可为null.{@link com.dravilia.api.listener.ApiFinishEvent}
		 * @param reqContext
		 *            异步请求上下文
		 */
		public void onFinish(ApiFinishEvent finishEvent, Object reqContext);
	}

}
