/*
 * Base for request jobs submitted to an executor: call() only delegates to sendRequest(), which
 * each subclass implements using the wrapped request and the callback forward.
 */
package com.dravilia.net.task;

import com.dravilia.net.channel.Response;
import com.dravilia.net.constant.ConnTypeEnum;
import com.dravilia.net.mnet.NetCallbackForward;
import com.dravilia.net.mnet.RequestWrapper;

import java.util.concurrent.Callable;

/**
 * RequestTask,任务基类.
 */
public abstract class RequestTask implements Callable<Response> {

	protected RequestWrapper request;

	/**
	 * Defaults to HTTP; subclasses may reassign it, and getConnType reports it.
	 */
	protected ConnTypeEnum connType = ConnTypeEnum.HTTP;

    protected NetCallbackForward mForward;

    protected RequestTask(RequestWrapper request, NetCallbackForward forward) {
        this.request = request;
        this.mForward = forward;
    }


	@Override
	public Response call() throws Exception {
		return sendRequest();
	}

	/**
	 * 执行请求.
	 * @return Response
	 */
	public abstract Response sendRequest();

	public ConnTypeEnum getConnType() {
		return connType;
	}
}
