/*
 * Drives one file upload for the SDK. build() makes sure the SDK is initialised, then creates a
 * proxy whose request is converted from the shared upload API info and the caller's parameters.
 * Callers chain addListener() and reqContext(), then call uploadFile(), which picks one of two
 * transport paths by the configured network mode. Both paths check the protocol first, then the
 * business parameters and the file, and report any failure straight to the wrapped listener.
 * Otherwise they copy the request context onto the request, build a network request with progress
 * reporting and send it asynchronously.
 */
package com.dravilia.api.upload;

import android.content.Context;

import com.dravilia.api.constants.ApiConstant;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.constants.NetworkModeEnum;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiRequestProp;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.networkthreepart.UploadNetThreePartRequestBuilderImpl;
import com.dravilia.api.networkthreepart.UploadNetworkThreePartListenerAdapter;
import com.dravilia.api.protocol.ValidateResult;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.protocol.builder.ProtocolParamBuilderImpl;
import com.dravilia.api.upload.entity.ApiUploadParams;
import com.dravilia.api.upload.entity.UploadApiInfo;
import com.dravilia.api.upload.entity.UploadRequestProp;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.listener.FileUploadListener;
import com.dravilia.api.upload.listener.FileUploadListenerWrapper;
import com.dravilia.api.upload.network.UploadNetRequestBuilderImpl;
import com.dravilia.api.upload.network.UploadNetworkListenerAdapter;
import com.dravilia.api.util.ApiCallbackHelper;
import com.dravilia.api.util.ApiConvert;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.Network;
import com.dravilia.net.channel.NetworkHelper;
import com.dravilia.net.channel.Request;

import java.io.File;

/**
 * 接口调用代理类
 */
public class ApiUploadProxy {
    private final static String TAG = "ApiSDK.ApiUploadProxy";
    // API信息
    public final static UploadApiInfo uploadApiInfo = new UploadApiInfo();
    // 上传参数
    private ApiUploadParams uploadParams;
    // 请求属性
    private ApiRequestProp requestProp = new UploadRequestProp();
    // 上传监听（包括进度）
    private FileUploadListener listener;
    // 调用的服务请求信息
    private ApiRequest request = null;
    // 用于存储SDK使用者传输的上下文对象
    private Object reqContext = null;

    /**
     * 建立代理。
     *
     * @param globalContext 全局Context
     * @param uploadParams  接口业务参数
     * @return 接口请求对象
     */
    public static ApiUploadProxy build(Context globalContext, ApiUploadParams uploadParams) {
        // Initialising here, synchronously and only when not yet done, sets up the SDK before the
        // constructor converts the parameters and before getNetwork() reads the global context
        // from SDKConfig.
        if (!ApiSDK.isInit()) {
            ApiSDK.syncInit(globalContext);
        }
        return new ApiUploadProxy(uploadParams);
    }

    /**
     * 构造函数。
     *
     * @param uploadParams 接口业务参数。
     */
    private ApiUploadProxy(ApiUploadParams uploadParams) {
        // The request is converted once, here, from the static uploadApiInfo shared by all proxies
        // and from these parameters; both upload methods reuse it and write reqContext onto it.
        this.uploadParams = uploadParams;
        // 接口调用的请求信息转换
        request = ApiConvert.inputDoToApiRequest(uploadApiInfo, uploadParams);
    }

    /**
     * 添加文件上传监听类对象<br>
     *
     * @param listener 文件上传监听类对象
     * @return 接口请求对象
     */
    public ApiUploadProxy addListener(FileUploadListener listener) {
        // Only one listener is kept, so a second call replaces the first; returning this lets
        // calls chain, e.g. build(ctx, params).addListener(l).reqContext(obj).uploadFile(file).
        this.listener = listener;
        return this;
    }

    /**
     * 设置接口请求上下文对象<br>
     * <p/>
     * 该函数允许SDK使用者添加上下文对象，SDK框架将对象直接放入返回对象中，
     * 方便接口回调处理。
     *
     * @param context 接口请求上下文对象
     * @return 接口请求对象
     */
    public ApiUploadProxy reqContext(Object context) {
        // The object is passed to ApiCallbackHelper when validation fails, to the progress
        // callback, and onto request.reqContext before sending; set it before uploadFile() so it
        // reaches all three.
        this.reqContext = context;
        return this;
    }

    /**
     * 上传文件 自己包装http请求
     *
     * @param file 上传的文件
     */
    public void uploadFileByUFan(File file) {
        // 设置监听器
        FileUploadListenerWrapper uploadListener = new FileUploadListenerWrapper(this.listener);

        // 通信协议的构造
        ProtocolParamBuilder protocolBuilder = new ProtocolParamBuilderImpl(request, requestProp);
        // 验证通信协议
        ValidateResult vResult = protocolBuilder.validate();

        // Parameters and file are checked only when the protocol check passes, so a protocol error
        // is the one reported even if the file is also bad.
        if (ErrorConstant.isSuccess(vResult.getRtCode())) {
            // 通信协议通过的情况下，判断接口业务参数是否正确。
            vResult = validate(this.uploadParams, file);
        }
        // On any failure no network request is built, and the listener gets a response that
        // carries only the code and the message.
        if (!ErrorConstant.isSuccess(vResult.getRtCode())) { // 协议错误或者参数错误，直接使用监听器返回错误
            UploadResponse response = new UploadResponse(vResult.getRtCode(), vResult.getRtMsg());
            // 回调监听器
            ApiCallbackHelper.callBack(uploadListener, response, reqContext);
        } else {
            // 设置上下文对象
            request.reqContext = this.reqContext;
            // 构造网络请求
            UploadNetRequestBuilderImpl uploadNetBuilder = new UploadNetRequestBuilderImpl(protocolBuilder, file);
            // 设置请求进度监听器
            uploadNetBuilder.setProgressCallback(uploadListener, this.reqContext);
            // setProgressCallback runs before buildRequest so the callback is already in place
            // when the request is built.
            Request networkRequest = uploadNetBuilder.buildRequest();
            UploadNetworkListenerAdapter networkListener = new UploadNetworkListenerAdapter(uploadListener);
            // A network instance is looked up for each upload; the request is sent asynchronously,
            // and the result reaches the wrapper through UploadNetworkListenerAdapter.
            Network network = this.getNetwork();
            network.asyncRequest(networkRequest, networkListener, null);
        }
    }

    /**
     * 上传文件 使用AsyncHttpClient包装请求
     *
     * @param file 上传的文件
     */
    public void uploadFileByAsyncHttpClient(File file) {
        // 设置监听器
        FileUploadListenerWrapper uploadListener = new FileUploadListenerWrapper(listener);

        // 通信协议的构造
        ProtocolParamBuilder protocolBuilder = new ProtocolParamBuilderImpl(request, requestProp);
        // 验证通信协议
        ValidateResult vResult = protocolBuilder.validate();

        // Same two-stage check as uploadFileByUFan: the protocol first, then the parameters and
        // the file.
        if (ErrorConstant.isSuccess(vResult.getRtCode())) {
            // 通信协议通过的情况下，判断接口业务参数是否正确。
            vResult = validate(uploadParams, file);
        }
        if (!ErrorConstant.isSuccess(vResult.getRtCode())) { // 协议错误或者参数错误，直接使用监听器返回错误
            UploadResponse response = new UploadResponse(vResult.getRtCode(), vResult.getRtMsg());
            // 回调监听器
            ApiCallbackHelper.callBack(uploadListener, response, reqContext);
        } else {
            // 设置上下文对象
            request.reqContext = reqContext;
            // 构造网络请求
            UploadNetThreePartRequestBuilderImpl uploadNetThreePartBuilder =
                    new UploadNetThreePartRequestBuilderImpl(protocolBuilder, file);
            // As on the other path, the progress callback is set before the request is built.
            uploadNetThreePartBuilder.setProgressCallback(uploadListener, reqContext);
            Request networkRequest = uploadNetThreePartBuilder.buildRequest();

            UploadNetworkThreePartListenerAdapter threePartAdapter =
                    new UploadNetworkThreePartListenerAdapter(uploadListener);
            // This adapter sends the request itself rather than through Network, so both the built
            // request and the file must be set before sendRequest().
            threePartAdapter.setRequest(networkRequest);
            threePartAdapter.setFile(file);
            threePartAdapter.sendRequest();
        }
    }

    /**
     * 上传文件逻辑，根据配置的网络传输模式，调用uploadFileByAsyncHttpClient函数或者uploadFileByUFan函数<br>
     *
     * @param file 上传的文件
     */
    public void uploadFile(File file) {
        // Any mode value other than ASYNC_HTTP_CLIENT_NETWORK falls through to uploadFileByUFan.
        if (ApiConstant.NETWORK_MODE.equals(NetworkModeEnum.ASYNC_HTTP_CLIENT_NETWORK)) {
            this.uploadFileByAsyncHttpClient(file);
        } else {
            this.uploadFileByUFan(file);
        }
    }

    /**
     * 请求参数验证
     *
     * @param uploadParams 上传文件接口请求参数
     * @param file         要上传的文件
     * @return 验证结果
     */
    private ValidateResult validate(ApiUploadParams uploadParams, File file) {
        // Checks run in order and the first failure wins; every failure uses
        // ERR_CODE_MISS_BIZ_PARAM, and only the message tells them apart. For example, a file that
        // does not exist fails canRead() and gets "file can not be read.", while an existing empty
        // file passes canRead() and stops at "file size is zero.".
        ValidateResult result = new ValidateResult();
        // The two parameter failures share one message and are not logged, unlike the three file
        // checks below.
        if (uploadParams == null) {
            result.setRtCode(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM);
            result.setRtMsg("ANDROID_SYS_MISS_BIZ_PARAM: \u7f3a\u5c11\u4e1a\u52a1\u53c2\u6570");
        } else if (!uploadParams.valid()) {
            result.setRtCode(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM);
            result.setRtMsg("ANDROID_SYS_MISS_BIZ_PARAM: \u7f3a\u5c11\u4e1a\u52a1\u53c2\u6570");
        } else if (file == null) {
            new MsSdkLog(TAG).append("[").append(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM).append("]").append(" - ").
                    append("ANDROID_SYS_MISS_BIZ_PARAM: \u7f3a\u5c11\u4e1a\u52a1\u53c2\u6570").append(" - ").
                    append("file is null.").i();
            result.setRtCode(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM);
            result.setRtMsg("file is null.");
        } else if (!file.canRead()) {
            new MsSdkLog(TAG).append("[").append(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM).append("]").append(" - ").
                    append("file can not be read.").i();
            result.setRtCode(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM);
            result.setRtMsg("file can not be read.");
        } else if (file.length() == 0) {
            new MsSdkLog(TAG).append("[").append(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM).append("]").append(" - ").
                    append("file size is zero.").i();
            result.setRtCode(ErrorConstant.ERR_CODE_MISS_BIZ_PARAM);
            result.setRtMsg("file size is zero.");
        } else {
            result.setRtCode(ErrorConstant.ERR_CODE_SUCCESS);
        }
        return result;
    }

    /**
     * Looked up on every call from the global context held by SDKConfig.
     */
    private Network getNetwork() {
        return NetworkHelper.getHttpNetwork(SDKConfig.getInstance().getGlobalContext());
    }
}
