/*
 * Delivers API callback results on the Android main thread. Each instance is bound to the main
 * looper, so handleMessage runs there no matter which thread posts the message. Each message
 * carries an ApiHandlerMsg in msg.obj, and msg.what selects which listener method receives its
 * fields. ApiListenerWrapper posts these messages from its onSuccess, onSystemError and onError.
 */
package com.dravilia.api.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravilia.api.listener.ApiCallback;
import com.dravilia.api.listener.ApiHeaderEvent;
import com.dravilia.common.util.log.MsSdkLog;

/** 
 * 接口回調線程消息處理器.  
 * <p>
 * 在接口回調方法在子線程中執行時，该回調類用于向主線程發回調消息.  
 */
public class ApiCallbackHandler extends Handler {
	public ApiCallbackHandler() {
		// Binding to the main looper here is what moves the listener call off the background
		// thread that posted the message.
		super(Looper.getMainLooper());
	}

	/** 日志标签 */
	private static final String TAG = "ApiSDK" + ".ApiCallbackHandler";

	/** 收到header回調消息 */
	public static final int ON_HEADER = 1;

	/** 收到数据回調消息 */
	public static final int ON_DATA_RECEIVED = 2;

	/** api成功回調消息 */
	public static final int ON_SUCCESS = 3;

	/** 网络错误或者系統錯誤回調消息 */
	public static final int ON_SYSTEM_ERROR = 4;

	/** 请求後,返回非BusinessSuccessResponse回調消息 */
	public static final int ON_ERROR = 5;

	/** 进度回調消息 */
	public static final int ON_PROGRESS = 6;

	/** 同步锁 */
	public static final Object syncLock = new Object();

	@Override
	public void handleMessage(Message msg) {

		MsSdkLog.d(TAG, "The api callback handler message received.");

		// msg.obj must be an ApiHandlerMsg; any other object type makes this cast throw.
		ApiHandlerMsg hMsg = (ApiHandlerMsg) msg.obj;
		if (hMsg == null) {
			MsSdkLog.e(TAG, "ApiHandlerMsg is null.");
			return;
		}

		if (hMsg.listener == null) {
			MsSdkLog.e(TAG, "ApiListener is null.");
			return;
		}

		// Each case casts the listener to the interface it needs, so the sender must pair the code
		// with a matching listener: ON_HEADER needs an ApiHeaderListener and an ApiHeaderEvent,
		// and codes 3 to 5 need an ApiBasicListener.
		switch (msg.what) {
		case ON_HEADER:// 收到header回調
			MsSdkLog.d(TAG, "onReceive: " + "ON_HEADER");
			((ApiCallback.ApiHeaderListener) hMsg.listener).onHeader(
					(ApiHeaderEvent) hMsg.event, hMsg.reqContext);
			break;
		case ON_DATA_RECEIVED:// 收到数据回調
			// Data messages are only logged, and codes without a case, such as ON_PROGRESS, fall
			// to default with no callback.
			MsSdkLog.d(TAG, "onReceive: " + "ON_DATA_RECEIVED");
			break;
		case ON_SUCCESS:// api成功回調
			MsSdkLog.d(TAG, "onReceive: " + "ON_SUCCESS");
			((ApiCallback.ApiBasicListener) hMsg.listener).onSuccess(
					hMsg.response, hMsg.reqContext, hMsg.outDo);
			break;
		case ON_SYSTEM_ERROR:// 网络错误或者系統錯誤回調
			MsSdkLog.d(TAG, "onReceive: " + "ON_SYSTEM_ERROR");
			((ApiCallback.ApiBasicListener) hMsg.listener).onSystemError(
					hMsg.response, hMsg.reqContext);
			break;
		case ON_ERROR:// 请求後,返回非BusinessSuccessResponse回調
			MsSdkLog.d(TAG, "onReceive: " + "ON_ERROR");
			((ApiCallback.ApiBasicListener) hMsg.listener).onError(
					hMsg.response, hMsg.reqContext);
			break;
		default:
			break;
		}
	}
}
