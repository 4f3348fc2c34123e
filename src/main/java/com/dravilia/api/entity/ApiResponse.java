/*
 * Carries the result of one API request: body bytes, response headers, HTTP status, an API return
 * code (0 unless given) with its message, and the ApiInfo that described the call. getRtMsg
 * resolves the message lazily. It uses an explicit message first, then ErrorConstant's lookup for
 * the code, then a value read from the headers through ResponseHelper and decoded. It caches any
 * non-null result. The isXxx methods pass rtCode to ErrorConstant for classification. Headers feed
 * the fallback message, so setHeaderFields should run before the first getRtMsg or toString.
 */
package com.dravilia.api.entity;

import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.util.ResponseHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 接口返回状态定义
 * 接口请求返回
 */

public class ApiResponse implements Serializable {

    /** http响应body的数据，可为字节数据*/
    private byte[] bytedata;
    /** http的响应头集合 */
    private Map<String, List<String>> headerFields;

    /** 接口返回码  默认为0 */
    private int rtCode;
    /** 接口返回码描述，没有则为系统默认描述 */
    private String rtMsg;

    /** http的响应状态码 (200: 成功。 非200: 失败) */
    private int responseCode;

    //响应的String数据 
    private String dataString;

    /** 请求接口相关属性 */
    private ApiInfo apiInfo;

    public ApiResponse() {
    }

    public ApiResponse(int rtCode) {
        this.rtCode = rtCode;
    }

    public ApiResponse(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }

    public ApiResponse(int rtCode, String rtMsg) {
        this.rtCode = rtCode;
        this.rtMsg = rtMsg;
    }

    public ApiResponse(int rtCode, ApiInfo apiInfo) {
        this.rtCode = rtCode;
        this.apiInfo = apiInfo;
    }

    public ApiResponse(int rtCode, String rtMsg, ApiInfo apiInfo) {
        this.rtCode = rtCode;
        this.rtMsg = rtMsg;
        this.apiInfo = apiInfo;
    }

    public int getRtCode() {
        return rtCode;
    }

    public void setRtCode(int rtCode) {
        this.rtCode = rtCode;
    }

    /** 设置返回描述 */
    public void setRtMsg(String rtMsg){
        this.rtMsg = rtMsg;
    }

    public String getRtMsg() {
        if (this.rtMsg != null) {
            return this.rtMsg;
        }
        // The code lookup runs before the header fallback, so a message known for the code wins
        // over any header text.
        this.rtMsg = ErrorConstant.getErrorMsg(this.rtCode);
        if (this.rtMsg == null){
            // Reached only when the code lookup gives null; the header value is decoded before it
            // is stored. A null result is not cached, so a later call tries again.
            this.rtMsg = ResponseHelper.getRtMsgByHeader(this.headerFields);
            rtMsg = ResponseHelper.decodeHeadField(rtMsg);
        }

        return this.rtMsg;
    }

    /** 返回调试描述 */
    public String getRtDebugMsg(){
        // Unlike getRtMsg, nothing is cached: headers are read and decoded on every call.
        String debugMsg =  ResponseHelper.getRtDebugMsgByHeader(this.headerFields);

        return ResponseHelper.decodeHeadField(debugMsg);
    }

    public ApiInfo getApiInfo() {
        return apiInfo;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Calling getRtMsg here can fill and fix rtMsg as a side effect, so printing a response
        // before its headers are set can lock in an early message.
        sb.append("ApiResponse{").append("rtCode=").append(rtCode).append(", rtMsg='").append(getRtMsg()).append('\'');
        sb.append(", rtDebugMsg='").append(getRtDebugMsg()).append('\'');
        sb.append(", responseCode=").append(responseCode);
        sb.append(", apiInfo=");
        if (this.apiInfo != null) {
            sb.append(this.apiInfo.toString());
        }
        // byte转string输出
        sb.append(", bytedata=");
        if (this.bytedata != null) {
            // new String(byte[]) uses the platform default charset, so bodies in another encoding
            // or binary data print garbled.
            sb.append(new String(bytedata));
        }
        sb.append(", headerFields=").append(this.headerFields);
        sb.append('}');

        return sb.toString();
    }

    // 对外提供的接口返回码问题判断 方法
    public boolean isApiSuccess() {
        // Uses getRtCode rather than the field, so a subclass override of getRtCode also drives
        // all of these checks.
        return ErrorConstant.isSuccess(getRtCode());
    }

    public boolean isSystemError() {
        return ErrorConstant.isSystemError(getRtCode());
    }

    public boolean isNetworkError() {
        return ErrorConstant.isNetworkError(getRtCode());
    }

    public boolean isApiSdkError() {
        return ErrorConstant.isApiSdkError(getRtCode());
    }

    public boolean isSessionInvalid() {
        return ErrorConstant.isSessionInvalid(getRtCode());
    }

    public boolean is41XResult() {
        return ErrorConstant.is41XResult(getRtCode());
    }

    public boolean isApiLockedResult() {
        return ErrorConstant.isApiLockedResult(getRtCode());
    }


}
