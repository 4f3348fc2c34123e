/*
 * Builds and sends one asynchronous API call. A static build call first makes sure the SDK is
 * initialised, then creates a proxy whose constructor fills request.data from the request's URL
 * parameters when it is blank. The chained setters store the listener, the result class, the
 * protocol and the screen size in fields that are read only when a send method runs, so they must
 * be called before sending. asyncRequest picks one of two network paths from a fixed constant. The
 * default path validates the protocol parameters first and reports a failure through the listener
 * and an already-finished ApiFuture; the third-party path sends without validating.
 */
package com.dravilia.api;

import android.content.Context;

import com.dravilia.api.constants.ApiConstant;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.constants.NetworkModeEnum;
import com.dravilia.api.constants.ProtocolEnum;
import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiRequestProp;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.listener.ApiListener;
import com.dravilia.api.listener.ApiListenerWrapper;
import com.dravilia.api.network.NetworkListenerAdapter;
import com.dravilia.api.network.NetworkRequestBuilder;
import com.dravilia.api.network.NetworkRequestBuilderImpl;
import com.dravilia.api.networkthreepart.NetworkThreepartListenerAdapter;
import com.dravilia.api.networkthreepart.NetworkThreepartRequestBuilderImpl;
import com.dravilia.api.protocol.ValidateResult;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.protocol.builder.ProtocolParamBuilderImpl;
import com.dravilia.api.task.ApiFuture;
import com.dravilia.api.util.ApiCallbackHelper;
import com.dravilia.api.util.ApiConvert;
import com.dravilia.api.util.ReflectUtil;
import com.dravilia.common.util.StringUtils;
import com.dravilia.net.channel.Network;
import com.dravilia.net.channel.NetworkHelper;
import com.dravilia.net.channel.Request;
import com.dravilia.net.channel.Response;

import java.util.concurrent.Future;

public class ApiProxy {

    /**
     * May be null: the constructor, reqContext and the validation-failure branch all check for
     * null before reading it.
     */
    public ApiRequest request = null;
    /** 协议参数 **/
    public ApiRequestProp requestProp = new ApiRequestProp();
    /** 监听器 **/
    public ApiListener listener = null;
    /** 监听器处理结果对象 **/
    public Class<?> outClass = null;

    /**
     * 私有构造函数
     * @param request 请求对象，业务参数
     */
    private ApiProxy(ApiRequest request){
        this.request = request;
        // Data is only derived when it is blank, so a caller-supplied data string is kept as is;
        // parseUrlParams runs before the conversion, which reads request.dataParams.
        if(this.request != null && StringUtils.isBlank(this.request.data)){
            ReflectUtil.parseUrlParams(this.request);
            this.request.data = ApiConvert.convertMapToDataStr(this.request.dataParams);
        }
    }

    /**
     * 获取入口对象
     * @param appContext 应用上下文
     * @param request 请求对象，业务参数
     */
    public static ApiProxy build(Context appContext,ApiRequest request){
        // SDK setup runs synchronously on the first build, so SDKConfig's global context is ready
        // when getNetwork reads it later.
        if (!ApiSDK.isInit()) {
            ApiSDK.syncInit(appContext);
        }
        return new ApiProxy(request);
    }

    /**
     * 获取入口对象
     * @param appContext 应用上下文
     * @param apiInfo 接口信息
     * @param bizData   请求参数
     */
    public static ApiProxy build(Context appContext,ApiInfo apiInfo, Object bizData){
        // Turns the interface description and business object into an ApiRequest, then takes the
        // same init and data-filling path as the other build.
        ApiRequest request = ApiConvert.inputDoToApiRequest(apiInfo, bizData);
        return build(appContext,request);
    }

    /**
     * 设置回调监听器
     */
    public ApiProxy addListener(ApiListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置监听器处理结果对象
     */
    public ApiProxy setOutClass(Class<?> outClass) {
        this.outClass = outClass;
        return this;
    }

    /**
     * 设置协议
     */
    public ApiProxy protocol(ProtocolEnum protocol) {
        // Stored in requestProp, which is only handed to ProtocolParamBuilderImpl when a send
        // method runs, so it must be set before sending.
        this.requestProp.setProtocol(protocol);
        return this;
    }

    /**
     * 请求上下文
     */
    public ApiProxy reqContext(Object reqContext) {
        // Ignored when there is no request object.
        if(this.request != null){
            this.request.reqContext = reqContext;
        }
        return this;
    }


    /**
     * 屏幕信息
     * @param displayWidth 屏幕宽度
     * @param displayHeight 屏幕高度
     */
    public ApiProxy setDisplayMetrics(int displayWidth,int displayHeight){
        this.requestProp.setDisplayWidth(displayWidth);
        this.requestProp.setDisplayHeight(displayHeight);
        return this;
    }

    /**
     * 设置当前位置
     * @param lng 经度
     * @param lat 纬度
     */
    public ApiProxy setLocation(String lng,String lat){
        // Written to ApiSDK rather than to this proxy, so the location is shared with every later
        // request.
        ApiSDK.setLocation(lng, lat);
        return this;
    }

    /**
     * 异步请求接口数据.自定义网络框架 返回ApiFuture对象
     */
    public ApiFuture asyncRequestByMish() {
        ProtocolParamBuilder protocolBuilder = new ProtocolParamBuilderImpl(this.request,this.requestProp);
        ValidateResult vResult = protocolBuilder.validate();
        // On a validation failure nothing is sent: the listener is called back at once with the
        // error code and message, using JSON_ORIGINAL_DATA_BEAN because apiInfo may be missing,
        // and the returned future already holds that error response.
        if(!ErrorConstant.isSuccess(vResult.getRtCode())){
            ApiResponse apiResponse = new ApiResponse(vResult.getRtCode(),vResult.getRtMsg());
            ApiListenerWrapper listenerWrapper = new ApiListenerWrapper(listener,ResponseTypeEnum.JSON_ORIGINAL_DATA_BEAN,outClass);
            ApiCallbackHelper.callBack(listenerWrapper,apiResponse,(request==null?null:request.reqContext));
            return new ApiFuture(apiResponse,(request!=null?request.apiInfo:null));
        }

        // The network request is built from the same protocol builder that has just passed
        // validation.
        NetworkRequestBuilder requestBuilder = new NetworkRequestBuilderImpl(protocolBuilder);
        Request request = requestBuilder.buildRequest();
        // The adapter keeps a reference to this proxy, and the listener wrapper uses the response
        // type declared in apiInfo and the optional outClass.
        NetworkListenerAdapter networkListener = new NetworkListenerAdapter(this);
        ApiListenerWrapper listenerWrapper = new ApiListenerWrapper(listener,this.request.apiInfo.getResponseType(),outClass);
        networkListener.setApiListener(listenerWrapper);
        Network network = getNetwork();
        // The network's future is wrapped together with apiInfo, so the caller can wait for the
        // result or cancel it.
        Future<Response> responseFuture = network.asyncRequest(request,networkListener,null);
        return new ApiFuture(responseFuture,this.request.apiInfo);
    }

    /**
     * 异步请求接口数据.第三方网络框架 回调方式
     */
    public void asyncRequestByAsyncHttpClient() {
        // Unlike asyncRequestByMish, this path does not validate, so invalid parameters reach the
        // network layer.
        ProtocolParamBuilder protocolBuilder = new ProtocolParamBuilderImpl(this.request,this.requestProp);
        NetworkRequestBuilder requestBuilder = new NetworkThreepartRequestBuilderImpl(protocolBuilder);
        Request request = requestBuilder.buildRequest();
        NetworkThreepartListenerAdapter networkListener = new NetworkThreepartListenerAdapter(this);
        ApiListenerWrapper listenerWrapper = new ApiListenerWrapper(listener,this.request.apiInfo.getResponseType(),outClass);
        networkListener.setApiListener(listenerWrapper);
        // The built request must be given to the adapter before sendRequest, which sends it and
        // reports the result through the listener wrapper.
        networkListener.setRequest(request);
        networkListener.sendRequest();
    }

    /**
     * 按配置的网络模式发起异步请求
     */
    public void asyncRequest() {
        // NETWORK_MODE is a final constant set to UFAN_NETWORK, so as written the else branch
        // always runs and asyncRequest returns no ApiFuture.
        if(ApiConstant.NETWORK_MODE.equals(NetworkModeEnum.ASYNC_HTTP_CLIENT_NETWORK)){
            asyncRequestByAsyncHttpClient();
        }else{
            asyncRequestByMish();
        }

    }

    /**
     * The global context is read from SDKConfig on each call, not kept in the proxy.
     */
    private Network getNetwork() {
        Context context = SDKConfig.getInstance().getGlobalContext();
        return NetworkHelper.getHttpNetwork(context);
    }


}
