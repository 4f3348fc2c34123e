/*
 * Validates the protocol parameters that proxy carries, then either answers at once or starts an
 * asynchronous HTTP request. On a failed check it builds an error ApiResponse, passes it to the
 * listener through ApiCallbackHelper and returns an ApiFuture already holding that response. On
 * success it builds a Request, attaches an ApiListenerWrapper to a NetworkListenerAdapter, sends
 * the request through the network from the SDK's global context, and returns an ApiFuture wrapping
 * the network Future.
 */
package com.dravilia.api.task;

import com.dravilia.api.ApiProxy;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.listener.ApiListenerWrapper;
import com.dravilia.api.network.NetworkListenerAdapter;
import com.dravilia.api.network.NetworkRequestBuilder;
import com.dravilia.api.network.NetworkRequestBuilderImpl;
import com.dravilia.api.protocol.ValidateResult;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.protocol.builder.ProtocolParamBuilderImpl;
import com.dravilia.api.util.ApiCallbackHelper;
import com.dravilia.net.channel.Network;
import com.dravilia.net.channel.NetworkHelper;
import com.dravilia.net.channel.Request;
import com.dravilia.net.channel.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 *  异步调用任务
 *
 */
public class ApiRequestTask implements Callable<ApiFuture> {

    /**
     * Supplies the request, its properties, the listener and outClass that sendRequest reads; it
     * must be non-null when the task runs.
     */
    public ApiProxy proxy = null;

    public ApiRequestTask(ApiProxy proxy) {
        this.proxy = proxy;
    }


    @Override
    public ApiFuture call() throws Exception {
        return sendRequest();
    }

    /**
     * 发送请求接口
     */
    public ApiFuture sendRequest() {
        ProtocolParamBuilder protocolBuilder = new ProtocolParamBuilderImpl(proxy.request, proxy.requestProp);
        // 校验参数
        ValidateResult vResult = protocolBuilder.validate();
        ApiFuture future;
        // A failed check never reaches the network: the listener is called here and the returned
        // future is already complete.
        if (!ErrorConstant.isSuccess(vResult.getRtCode())) {
            // 校验失败
            ApiResponse apiResponse = new ApiResponse(vResult.getRtCode(), vResult.getRtMsg());
            // proxy.request may be null in this branch, so a fixed response type is used instead
            // of one taken from apiInfo.
            ApiListenerWrapper listenerWrapper = new ApiListenerWrapper(proxy.listener, ResponseTypeEnum.JSON_ORIGINAL_DATA_BEAN, proxy.outClass);
            // The request context is passed only when a request exists; otherwise the callback
            // receives null.
            ApiCallbackHelper.callBack(listenerWrapper, apiResponse, proxy.request == null ? null : proxy.request.reqContext);
            future = new ApiFuture(apiResponse, proxy.request != null ? proxy.request.apiInfo : null);
        } else {
            // 构建request
            NetworkRequestBuilder requestBuilder = new NetworkRequestBuilderImpl(protocolBuilder);
            Request netRequest = requestBuilder.buildRequest();
            NetworkListenerAdapter networkListener = new NetworkListenerAdapter(proxy);
            // This branch reads proxy.request.apiInfo with no null check, so passing validation
            // requires a request that carries apiInfo.
            ApiListenerWrapper listenerWrapper = new ApiListenerWrapper(proxy.listener, proxy.request.apiInfo.getResponseType(), proxy.outClass);
            // The listener is attached before asyncRequest, so it is in place for any response the
            // network reports.
            networkListener.setApiListener(listenerWrapper);
            Network network = getNetwork();
            Future<Response> netFuture = network.asyncRequest(netRequest, networkListener, null);
            // Callers can block on this future or rely on the listener; both are driven by the
            // same network call.
            future = new ApiFuture(netFuture, proxy.request.apiInfo);
        }
        return future;
    }

    /**
     * Looked up on each request from SDKConfig's global context, which must be set before any
     * request is sent.
     */
    private Network getNetwork() {
        return NetworkHelper.getHttpNetwork(SDKConfig.getInstance().getGlobalContext());
    }
}
