/*
 * Turns API results into UI feedback. Successes are logged and passed to an optional
 * UiCallListener with the request context. Errors and system errors show the server message as a
 * long toast when a Context was given, then go through onFailed, which passes the return code to
 * the listener. Subclasses that override onSuccess call super to keep the listener call.
 */
package com.dravilia.buyer.api;

import android.content.Context;
import android.widget.Toast;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.listener.ApiCallback;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.util.log.MsSdkLog;

public class ApiUICallback  implements ApiCallback.ApiBasicListener{
	private static final String TAG = "ApiUICallback";
	protected Context mContext = null;
	protected UiCallListener listener = null;
	
	public ApiUICallback() {
		mContext = null;
	}

	public ApiUICallback(Context context) {
		mContext = context;
		listener = null;
	}

	public ApiUICallback(Context context, UiCallListener listener) {
		mContext = context;
		this.listener = listener;
	}

	@Override
	public void onSuccess(ApiResponse response, Object reqContext,
			Object outDo) {
		MsSdkLog.i(TAG,"onSuccess:");
		if(listener != null) {
			listener.onSuccess(reqContext);
		}
	}

	/**
	 * Reached from both error paths; with no listener, a failure shows only the toast.
	 */
	public void onFailed(ApiResponse response, Object reqContext) {
		if(listener != null) {
			listener.onFailed(response.getRtCode());
		}
	}
	
	@Override
	public void onSystemError(ApiResponse response, Object reqContext) {
		MsSdkLog.e(TAG,"onSystemError:" +response.toString());
		if(mContext != null){
			ContextTools.showToastMessage(mContext, Toast.LENGTH_LONG,response.getRtMsg());
		}
		onFailed(response, reqContext);
	}

	@Override
	public void onError(ApiResponse response, Object reqContext) {
		if(mContext != null){
			ContextTools.showToastMessage(mContext, Toast.LENGTH_LONG,response.getRtMsg());
		}
		onFailed(response, reqContext);
	}

}
