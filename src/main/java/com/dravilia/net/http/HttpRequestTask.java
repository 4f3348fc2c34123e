/*
 * Runs a request synchronously by calling ConnectionHelper.connect in a loop, repeating it for
 * redirects and retryable failures, then reports completion and builds the Response.
 */
package com.dravilia.net.http;

import com.dravilia.net.channel.Response;
import com.dravilia.net.constant.ConnTypeEnum;
import com.dravilia.net.constant.NetworkErrorConstant;
import com.dravilia.net.entity.DefaultFinishEvent;
import com.dravilia.net.entity.DefaultResponseImpl;
import com.dravilia.net.entity.Result;
import com.dravilia.net.mnet.NetCallbackForward;
import com.dravilia.net.mnet.RequestWrapper;
import com.dravilia.net.task.RequestTask;

/**
 * HTTP的连接任务，处理http的重试、重定向
 */
public class HttpRequestTask extends RequestTask {
	public HttpRequestTask(RequestWrapper request, NetCallbackForward forward) {
		super(request, forward);
		connType = ConnTypeEnum.HTTP;
	}

	/**
	 * 同步发送请求，处理重定向与重试后返回Response
	 * */
	@Override
	public Response sendRequest() {
		Result result;
		boolean needNext = false;
		do {
			needNext = false;
			result = ConnectionHelper.connect(request, mForward);
			// A redirect takes priority over a retry and is capped by the maximum redirect count;
			// past the cap the 3xx result is returned with no body.
			if (request.getFollowRedirects() && result.isNeedRedirect()
					&& request.getCurrentRedirectTimes() < request.getMaxRedirectTime()) {// 需要重定向
				request.setCurrentRedirectTimes(request.getCurrentRedirectTimes() + 1);
				needNext = true;
			}
			
			if (needNext) {
				continue;
			}

			// The retry counter is raised after isNeedRetry is consulted, on every retryable
			// failure, even when no further attempt is made.
			if (result.getNeedRetry()) {
				if (request.isNeedRetry()) {
					needNext = true;
				}
				request.setCurrentRetryTimes(request.getCurrentRetryTimes() + 1);
			}
		} while (needNext);
		
		// An interrupted thread overrides the final code with CONNECT_CANCEL, though the body and
		// headers of the last attempt are kept.
		if (Thread.currentThread().isInterrupted()) {
			result.setHttpCode(NetworkErrorConstant.CONNECT_CANCEL);
		}
		// The finish event is sent only once, after the loop ends, with the last attempt's code.
		mForward.onFinish(new DefaultFinishEvent(result.getHttpCode()));
		DefaultResponseImpl response = new DefaultResponseImpl(result.getHttpCode(), result.getOut(),result.getHeader());
		response.setReqContext(request.getReqContext());//还是把请求上下文传递给Response
		return response;
	}
}
