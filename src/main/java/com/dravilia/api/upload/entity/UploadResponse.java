/*
 * Holds the outcome of one upload. It carries an SDK-level return code and message, which are all
 * the proxy fills when validation fails. It also carries the HTTP response code, the header fields
 * and the body text, plus optional API info that toString() prints.
 */
package com.dravilia.api.upload.entity;

import com.dravilia.api.entity.ApiInfo;
import com.dravilia.common.util.log.MsSdkLog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 文件上传接口网络操作返回的数据实体对象
 */
public class UploadResponse {
    private static final String TAG = "ApiSDK.UploadResponse";
    // SDK层操作返回码
    private int rtCode;
    // SDK层操作返回提示信息
    private String rtMsg;
    // 网络操作响应码
    private int responseCode;
    // 响应头主体
    private Map<String, List<String>> headerFields;
    // 响应体主体
    private String responseBody;
    // API信息
    private ApiInfo apiInfo;

    /**
     * Numeric fields start at 0 and the others at null until they are set.
     */
    public UploadResponse() {

    }

    public UploadResponse(int rtCode) {
        this.rtCode = rtCode;
    }

    public UploadResponse(int rtCode, String rtMsg) {
        this.rtCode = rtCode;
        this.rtMsg = rtMsg;
    }

    public UploadResponse(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }

    public int getRtCode() {
        return rtCode;
    }

    public void setRtCode(int rtCode) {
        this.rtCode = rtCode;
    }

    public String getRtMsg() {
        return rtMsg;
    }

    public void setRtMsg(String rtMsg) {
        this.rtMsg = rtMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /**
     * Decodes the bytes with the named charset, e.g. UTF-8 bytes with "UTF-8" give the text. A
     * null array leaves the current body untouched, and so does an unsupported charset name, which
     * is logged instead of thrown.
     */
    public void setResponseBody(byte[] responseByte, String charset) {
        if (responseByte != null) {
            try {
                this.responseBody = new String(responseByte, charset);
            } catch (UnsupportedEncodingException e) {
                MsSdkLog.e(TAG, "Set byte array to string error.", e);
            }
        }
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UploadResponse{");
        sb.append("rtCode=").append(rtCode);
        sb.append(", rtMsg='").append(getRtMsg()).append('\'');
        sb.append(", responseCode=").append(responseCode);
        sb.append(", apiInfo=");
        // A null apiInfo prints nothing after "apiInfo=", whereas a null rtMsg, responseBody or
        // headerFields prints as "null".
        if (apiInfo != null) {
            sb.append(apiInfo.toString());
        }
        sb.append(", responseBody=");
        sb.append(responseBody);
        sb.append(", headerFields=").append(headerFields);
        sb.append('}');
        return sb.toString();
    }
}
