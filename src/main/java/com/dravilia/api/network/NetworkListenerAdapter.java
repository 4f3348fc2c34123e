/*
 * Collects the network channel's callbacks for a request and turns them into an ApiResponse for a
 * finish listener. onResponseCode stores the headers and can hand them to a header listener.
 * onDataReceived accumulates body slices in a TreeMap keyed by slice index. onFinished then joins
 * the slices and parses the body as JSON with errCode, errMsg and data. It fills the response and
 * passes it to onApiFinished, which wraps it in an ApiFinishEvent. The header, slice map and byte
 * count are shared between these calls, and they are reset only when a slice with index 1 arrives.
 */
package com.dravilia.api.network;

import android.text.TextUtils;

import com.dravilia.api.ApiProxy;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.listener.ApiCallback;
import com.dravilia.api.listener.ApiFinishEvent;
import com.dravilia.api.listener.ApiHeaderEvent;
import com.dravilia.api.listener.ApiListener;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.NetworkCallback;
import com.dravilia.net.channel.NetworkEvent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道回調侦听器Adapter
*/
public class NetworkListenerAdapter implements NetworkCallback.ProgressListener,
		NetworkCallback.FinishListener, NetworkCallback.ResponseCodeListener {

	/** 日志标签. */
	private static final String TAG = "ApiSDK"
			+ ".NetworkListenerAdapter";

	/** Header map. */
	private Map<String, List<String>> header = null;
	
	/** 当前api请求. */
	private ApiProxy task;

	/** 接收的数据进度事件Map. */
	private Map<Integer, NetworkEvent.ProgressEvent> progressEventMap = new TreeMap<Integer, NetworkEvent.ProgressEvent>();

	/** 当前接收数据大小. */
	private int receivedLength = 0;

	/** api响应数据大小. */
	private int responseLength = 0;

	/** finish回調侦听器. */
	public ApiCallback.ApiFinishListener finishListener;
	
	/** Header回調侦听器. */
	public ApiCallback.ApiHeaderListener headerListener;

	/**
	 * Instantiates a new Adapter.
	 *
	 * @param task the task
	 */
	public NetworkListenerAdapter(ApiProxy task) {
		// The task is read only in onFinished, where its request supplies the apiInfo for the
		// response.
		this.task = task;
	}
	
	/**
	 * Sets the ApiListener.
	 * 
	 * @param apiListener
	 *            the listener
	 */
	public void setApiListener(ApiListener apiListener) {
		// One listener can fill both slots; a null listener leaves any earlier assignment in
		// place.
		if (apiListener != null) {
			if (apiListener instanceof ApiCallback.ApiFinishListener) {
				this.finishListener = (ApiCallback.ApiFinishListener) apiListener;
			}
			if (apiListener instanceof ApiCallback.ApiHeaderListener) {
				this.headerListener = (ApiCallback.ApiHeaderListener) apiListener;
			}
		}
	}

	/**
	 * Interface:onResponseCode implementation.
	 */
	@Override
	public boolean onResponseCode(int responseCode,
			Map<String, List<String>> header, Object reqContext) {
		if (MsSdkLog.isPrintLog()) {
			MsSdkLog.d(TAG, "[onResponseCode] responsecode=" + responseCode
					+ "; ApiResponse.headers:" + header);
		}

		// The headers are kept so that onFinished can attach them to the response after the body
		// arrives.
		this.header = header;

		this.responseLength = ResponseHelper.parseResponseLength(header);

		boolean isCustomizeHeaderHandling = false;
		
		// The header listener is called directly on the channel's calling thread, not through
		// ApiCallbackHandler; the return value is true only when such a listener exists.
		if (headerListener != null) {
			headerListener.onHeader(new ApiHeaderEvent(responseCode, header),
					reqContext);
			isCustomizeHeaderHandling = true;
		}

		return isCustomizeHeaderHandling;
	}

	/**
	 * Interface:onProgress implementation.
	 */
	@Override
	public void onDataReceived(NetworkEvent.ProgressEvent progressEvent, Object reqContext) {
		MsSdkLog.d(TAG, "[onDataReceived] ");
		if (progressEvent != null) {
			// 事件为start,则清空集合和清0记录总大小的变量
			if (progressEvent.getIndex() == 1) {
				progressEventMap.clear();
				receivedLength = 0;
			}
			// Keying a TreeMap by index keeps the slices in index order for reassembly, even if
			// they arrive out of order.
			progressEventMap.put(progressEvent.getIndex(), progressEvent);
			receivedLength += progressEvent.getSize();
			if (MsSdkLog.isPrintLog()) {
				new MsSdkLog(TAG)
				.append("[onDataReceived] index=").append(progressEvent.getIndex())
				.append(";byte[]=").append(progressEvent.getBytedata() == null ? "" : new String(progressEvent.getBytedata())).d();
			}
		}
	}

	/**
	 * Interface:onFinished implementation.
	 */
	@Override
	public void onFinished(NetworkEvent.FinishEvent finishEvent, Object reqContext) {

		MsSdkLog.d(TAG, "[onFinished] ");
		
		// With no finish listener there is nobody to deliver to, so no response is built.
		if (finishListener == null) {
			MsSdkLog.e(TAG, "[onFinished]finishListener is null");
			return;
		}
		
		// 依賴ApiProxy取得請求
		if (task == null) {
			MsSdkLog.e(TAG, "[onFinished] ApiProxy is null");
			return;
		}
		
		ApiRequest request = task.request;
		ApiResponse apiResponse = new ApiResponse(request.apiInfo);

		// Without a finish event, the response carries only the network-error code and no headers
		// or body.
		if (finishEvent == null) {
			apiResponse.setRtCode(ErrorConstant.ERR_CODE_NETWORK_ERROR);
			onApiFinished(apiResponse, reqContext);
		}else{
			int httpCode = finishEvent.getHttpCode();
			apiResponse.setResponseCode(httpCode);
			
			Map<String, List<String>> headerFields = ResponseHelper
					.cloneHeaderMap(header);
			apiResponse.setHeaderFields(headerFields);
			
			// headerFields处理
			ResponseHelper.handleHeaders(httpCode, headerFields, apiResponse.getApiInfo());
			
			// 拼内容
			byte[] slicesContent = ResponseHelper
					.handleSliceData(progressEventMap, receivedLength);
	
			int retCode = 0;
			byte[] retDataBytes = null;
			// A null assembly is treated as an empty body, which the next step reports as a
			// network error.
			if (slicesContent == null) {
				slicesContent = new byte[0];
			}
			String contentStr = new String(slicesContent);
			
			// 取出json中的errCode和error
			if (TextUtils.isEmpty(contentStr)) {
				retCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(contentStr);
					// The expected body is {"errCode":n,"errMsg":"...","data":...}: n becomes
					// rtCode and errMsg becomes rtMsg. optString turns a nested data object into
					// its JSON text, and a missing or empty data field leaves retDataBytes null.
					if (jsonObj.has("errCode")) {
						retCode = jsonObj.getInt("errCode");
						apiResponse.setRtMsg(jsonObj.optString("errMsg"));
						// 將data値賦給ApiResponse作爲後續業務取值
						String bytedataStr = jsonObj.optString("data");
						if (!TextUtils.isEmpty(bytedataStr)) {
							retDataBytes = bytedataStr.getBytes();
						}
					} else {
						// 無errCode時視爲異常響應
						retCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;
					}
				} catch (JSONException e) {
					// A body that is not a JSON object gets the same network-error code as an
					// empty body.
					retCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;
				}
			}
			
			apiResponse.setRtCode(retCode);
			
			// ErrorConstant.isSuccess decides the outcome; failing responses reach the listener
			// with a code and message but no byte data.
			if(!ErrorConstant.isSuccess(retCode)){
				// 如果是非业务成功response,則直接返回ApiResponse,不设置byte[]
				onApiFinished(apiResponse, reqContext);
			}else{
				apiResponse.setBytedata(retDataBytes);
				if (MsSdkLog.isPrintLog()) {				
					MsSdkLog.d(TAG, new StringBuilder(
						).append("[onFinished] ApiResponse.byteData=").append(apiResponse.getBytedata() == null ? "" : new String(apiResponse.getBytedata()))
						.toString());
				}
				onApiFinished(apiResponse, reqContext);
			}
		}
	}
	
	/**
	 * 内部finish回調實現
	 */
	private void onApiFinished(ApiResponse apiResponse,
			Object reqContext) {
		// 如果用户有设置finishListener,則調用finish
		if (finishListener != null) {
			
			// Wrapping the response in an ApiFinishEvent matches the ApiFinishListener contract,
			// which ApiListenerWrapper unpacks again.
			ApiFinishEvent finishEvent = new ApiFinishEvent(apiResponse);
			
			finishListener.onFinish(finishEvent, reqContext);
		}
	}
}
