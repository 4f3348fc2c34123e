package com.dravilia.api.networkthreepart;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.dravilia.api.ApiProxy;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.listener.ApiCallback;
import com.dravilia.api.listener.ApiFinishEvent;
import com.dravilia.api.listener.ApiHeaderEvent;
import com.dravilia.api.listener.ApiListener;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.NetworkCallback;
import com.dravilia.net.channel.NetworkEvent;
import com.dravilia.net.channel.Request;
import com.dravilia.net.cookie.CookieMgr;
import com.dravilia.net.entity.DefaultFinishEvent;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;

/**
 * Sends one ApiProxy's request through BaseHttpClient and turns the result into the SDK's API
 * callbacks. sendRequest builds headers and the URL through NetworkHelper, sets a persistent
 * cookie store and sends. On success it copies cookies to CookieMgr, passes status and headers
 * through onResponseCode, keeps the body, and calls onFinished, which builds an ApiResponse for
 * the finish listener. setRequest must be called before sendRequest, and setApiListener before the
 * response arrives.
 */
public class NetworkThreepartListenerAdapter implements NetworkCallback.ProgressListener,
		NetworkCallback.FinishListener, NetworkCallback.ResponseCodeListener {
	private static final String TAG = "ApiSDK.NetworkThreepartListenerAdapter";

	// The task to get back to callback.
	private ApiProxy task;
	private Request request;

	// header
	private Map<String, List<String>> header = null;

	/**
	 * Received {@link NetworkEvent.ProgressEvent}s keyed and ordered by their index
	 */
	private Map<Integer, NetworkEvent.ProgressEvent> progressEventMap = new TreeMap<Integer, NetworkEvent.ProgressEvent>();
	/**
	 * This is the sum of chunk sizes since the last chunk with index 1.
	 */
	private int receivedLength = 0;
	/**
	 * Content length, parsed from the headers in onResponseCode.
	 */
	private int responseLength = 0;

	// api call back
	public ApiCallback.ApiFinishListener finishListener;
	public ApiCallback.ApiHeaderListener headerListener;
	private PersistentCookieStore cookieStore;

	public NetworkThreepartListenerAdapter(ApiProxy task) {
		super();
		this.task = task;
	}

	/**
	 * A listener that implements both interfaces fills both fields; null, or a listener
	 * implementing neither, leaves the earlier listeners in place.
	 */
	public void setApiListener(ApiListener apiListener) {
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
	 * set Request
	 * 
	 * @param request
	 */
	public void setRequest(Request request) {
		// A null request is ignored, so any earlier one is kept.
		if (request != null) {
			this.request = request;
		}
	}

	@Override
	public boolean onResponseCode(int responsecode, Map<String, List<String>> headers, Object reqContext) {
		if (MsSdkLog.isPrintLog()) {
			MsSdkLog.d(TAG, "[onResponseCode] responsecode=" + responsecode + "; ApiResponse.headers:" + headers);
		}
		// Saved so that onFinished can copy these headers into the ApiResponse.
		this.header = headers;
		responseLength = ResponseHelper.parseResponseLength(headers);
		boolean isNotify = false;
		if (headerListener != null) {
			ApiHeaderEvent event = new ApiHeaderEvent(responsecode, headers);
			headerListener.onHeader(event, reqContext);
			isNotify = true;
		}
		// True only when a header listener was present and was notified.
		return isNotify;
	}

	@Override
	public void onDataReceived(NetworkEvent.ProgressEvent event, Object reqContext) {
		MsSdkLog.d(TAG, "[onDataReceived] ");
		if (event != null) {
			// Index 1 starts a new transfer, so earlier chunks and the count are cleared. Chunks
			// with indexes 1 and 2 and sizes 100 and 50 leave receivedLength at 150.
			if (event.getIndex() == 1) {
				progressEventMap.clear();
				receivedLength = 0;
			}
			/**
			 * push data into map with index as the key
			 */
			progressEventMap.put(event.getIndex(), event);

			/**
			 * increase the received length
			 */
			receivedLength += event.getSize();

			if (MsSdkLog.isPrintLog()) {
				new MsSdkLog(TAG).append("[onDataReceived] index=").append(event.getIndex())
						.append(";byte[]=")
						.append(event.getBytedata() == null ? "" : new String(event.getBytedata())).d();
			}
		}
	}

	@Override
	public void onFinished(NetworkEvent.FinishEvent event, Object reqContext) {
		MsSdkLog.d(TAG, "+++++++++++++++[onFinished] ");
		// Without a finish listener or a task, nothing is reported at all.
		if (finishListener == null) {
			MsSdkLog.e(TAG, "+++++++++++++++[onFinished]finishListener is null");
			return;
		}
		if (task == null) {
			MsSdkLog.e(TAG, "+++++++++++++++[onFinished] ApiProxy is null");
			return;
		}

		ApiRequest apiRequest = task.request;
		ApiResponse resp = new ApiResponse(apiRequest.apiInfo);
		// A null event marks a failed transfer, reported as a network error with no headers or
		// body.
		if (event == null) {
			resp.setRtCode(ErrorConstant.ERR_CODE_NETWORK_ERROR);
			onApiFinished(resp, reqContext);
		} else {
			int responseCode = event.getHttpCode();
			resp.setResponseCode(responseCode);

			Map<String, List<String>> responseHeaders = ResponseHelper.cloneHeaderMap(header);

			resp.setHeaderFields(responseHeaders);
			// The return code is worked out from the status and headers. The body is attached only
			// when that code counts as success; otherwise the response carries only the code and
			// headers.
			int rtCode = ResponseHelper.handleHeaders(responseCode, responseHeaders, resp.getApiInfo());
			resp.setRtCode(rtCode);
			if (!ErrorConstant.isSuccess(rtCode)) {
				onApiFinished(resp, reqContext);
			} else {
				// onFinish
				resp.setBytedata(byteResponse);
				onApiFinished(resp, reqContext);
			}
		}
	}

	/**
	 * onFinish
	 * 
	 * @param apiResponse
	 */
	private void onApiFinished(ApiResponse apiResponse, Object reqContext) {
		if (finishListener != null) {
			ApiFinishEvent apiEvent = new ApiFinishEvent(apiResponse);
			finishListener.onFinish(apiEvent, reqContext);
		}

	}

	/**
	 * Body of the latest successful response, set in onSuccess just before onFinished reads it.
	 */
	private byte[] byteResponse;

	public void sendRequest() {
		Header[] headers = NetworkHelper.prepareHeader(request);
		new MsSdkLog(TAG).append("++++++++++++request url:").append(NetworkHelper.getOrigUrl(request).toString()).d();

		// A new store is made for each send and is set on the client chosen for this thread;
		// onSuccess later reads its cookies.
		cookieStore = new PersistentCookieStore(SDKConfig.getInstance().getGlobalContext());
		BaseHttpClient.setCookieStore(cookieStore);

		NetworkHelper.communicate(SDKConfig.getInstance().getGlobalContext(), request, headers,
				NetworkHelper.getOrigUrl(request).toString(), request.getDataMap(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty or missing body (a 204, say) still finishes, with no byte data.
				Map<String, List<String>> headsMap = NetworkHelper.readResponseHeads(headers);
				// Storing the cookies by host lets NetworkHelper.getHeaders attach them to later
				// requests to the same host.
				CookieMgr.storeCookies(NetworkHelper.getOrigUrl(request).getHost(), cookieStore.getCookies());
				// This must run before onFinished, because it saves the headers that onFinished
				// copies.
				NetworkThreepartListenerAdapter.this.onResponseCode(statusCode, headsMap, request.getReqContext());
				new MsSdkLog(TAG).append("url:").append(NetworkHelper.getOrigUrl(request))
						.append("; \n\n response code:").append(statusCode)
						.append("; response header:")
						.append(headsMap == null ? "" : headsMap.toString())
						.append("; \n\n response string:").append(responseBody).d();
				byteResponse= responseBody;
				DefaultFinishEvent finishEvent = new DefaultFinishEvent(statusCode);
				NetworkThreepartListenerAdapter.this.onFinished(finishEvent, request.getReqContext());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network error or an error status finishes without an event, as code 190100.
				NetworkThreepartListenerAdapter.this.onFinished(null, request.getReqContext());
			}
		});
	}
}
