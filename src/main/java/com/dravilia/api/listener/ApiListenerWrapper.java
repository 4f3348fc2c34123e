/*
 * Wraps a caller's ApiListener and reduces a finished request to one of three outcomes, each
 * delivered on the main thread. onFinish classifies the result. A missing event or response
 * becomes a network-error system error. A successful response optionally has its body converted to
 * outClass and goes to onSuccess. Failures go to onSystemError or onError, depending on the kind
 * of failure. Those three methods each pack their arguments into an ApiHandlerMsg and post it to
 * an ApiCallbackHandler, which then calls the wrapped listener on the main looper. Listeners that
 * do not implement ApiBasicListener receive nothing.
 */
package com.dravilia.api.listener;

import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.handler.ApiCallbackHandler;
import com.dravilia.api.handler.ApiHandlerMsg;
import com.dravilia.api.util.ApiConvert;
import com.dravilia.common.util.log.MsSdkLog;

/** 
 * API异步接口回調侦听器包裝類<br>
 * <p>
 * 用于内部封装ApiListener 
 *  
 */
public class ApiListenerWrapper implements ApiCallback.ApiFinishListener {

	/** 日志标签 */
	private static final String TAG = "ApiSDK" + ".ApiListenerWrapper";
	
	/** 接口回調对象 */
	private ApiListener listener = null;
	
	/** 接口返回類型 */
	private ResponseTypeEnum responseType = null;
	
	/** 接口返回业务对象class */
	private Class<?> outClass = null;
	
	/**
	 * Instantiates a new ApiListenerWrapper.
	 *
	 * @param listener the ApiListener
	 * @param responseType the responseType
	 * @param outClass the outClass
	 */
	public ApiListenerWrapper(ApiListener listener, ResponseTypeEnum responseType,
			Class<?> outClass) {
		// outClass may be null, which means no business object is built; responseType is passed on
		// only to the JSON conversion.
		super();
		this.listener = listener;
		this.responseType = responseType;
		this.outClass = outClass;
	}
	
	@Override
	public void onFinish(ApiFinishEvent event, Object reqContext) {
		
		if(listener == null){
    		MsSdkLog.d(TAG, "The ApiListener is null.");
    		return;
    	}
		
		// Only basic listeners are served here; a listener implementing just ApiHeaderListener
		// gets no finish outcome from this method.
		if(listener instanceof ApiCallback.ApiBasicListener){
			
			ApiResponse response;
			
			// A missing event is reported as a network error so the caller still gets exactly one
			// callback.
			if (event == null) {
				MsSdkLog.d(TAG, "The ApiFinishEvent is null.");
				response = new ApiResponse(
						ErrorConstant.ERR_CODE_NETWORK_ERROR);
				onSystemError(response, reqContext);
				return;
			}
			
			response = event.getApiResponse();

			// An event without a response is treated the same way as a missing event.
			if (response == null) {
				response = new ApiResponse(
						ErrorConstant.ERR_CODE_NETWORK_ERROR);
				onSystemError(response, reqContext);
				return;
			}

			if (response.isApiSuccess()) {
				// 请求後,返回BusinessSuccessResponse

				if(outClass != null)
				{
					// The response bytes, which NetworkListenerAdapter fills from the JSON "data"
					// field, are converted to an instance of outClass using responseType.
					Object outDo = ApiConvert
							.jsonToOutputDO(response.getBytedata(),
									responseType, outClass);
					onSuccess(response, reqContext, outDo);
				}else
				{
					onSuccess(response, reqContext, null);
				}

			} else {
				 // If any one of these five checks is true, the failure goes to onSystemError;
				 // every other non-success goes to onError.
				 if (response.isSystemError() || response.is41XResult()
				 || response.isApiLockedResult() || response.isNetworkError()
				 || response.isApiSdkError()) {
					// 如果是systemerror或网络错误,則調用回調onSystemError
					 onSystemError(response, reqContext);
				 } else {
					// 请求後,返回非BusinessSuccessResponse
					onError(response, reqContext);
				 }
			}
		}
	}
	
	@Override
	public void onSuccess(ApiResponse response, Object reqContext, Object outObj) {
		if(listener == null){
    		MsSdkLog.d(TAG, "The ApiListener is null.");
    		return;
    	}
		if(listener instanceof ApiCallback.ApiBasicListener){
			ApiHandlerMsg hMsg = new ApiHandlerMsg(listener, response,reqContext, outObj);
			// A fresh handler per call is enough because every instance shares the main looper's
			// queue, so posted outcomes run in posting order.
			ApiCallbackHandler handler = new ApiCallbackHandler();
			// sendToTarget only enqueues the message, so this returns at once and the listener
			// runs later on the main thread.
			handler.obtainMessage(ApiCallbackHandler.ON_SUCCESS, hMsg).sendToTarget();
		}
	}
	
	@Override
	public void onSystemError(ApiResponse response, Object reqContext) {
		if(listener == null){
    		MsSdkLog.d(TAG, "The ApiListener is null.");
    		return;
    	}
		if(listener instanceof ApiCallback.ApiBasicListener){
			// This constructor leaves outDo null, so only ON_SUCCESS messages carry a business
			// object.
			ApiHandlerMsg hMsg = new ApiHandlerMsg(listener, response,reqContext);			
			ApiCallbackHandler handler = new ApiCallbackHandler();
			handler.obtainMessage(ApiCallbackHandler.ON_SYSTEM_ERROR, hMsg).sendToTarget();
		}
	}
	
	@Override
	public void onError(ApiResponse response, Object reqContext) {
		if(listener == null){
    		MsSdkLog.d(TAG, "The ApiListener is null.");
    		return;
    	}
		if(listener instanceof ApiCallback.ApiBasicListener){
			ApiHandlerMsg hMsg = new ApiHandlerMsg(listener, response,reqContext);			
			ApiCallbackHandler handler = new ApiCallbackHandler();
			handler.obtainMessage(ApiCallbackHandler.ON_ERROR, hMsg).sendToTarget();
		}
	}



}
