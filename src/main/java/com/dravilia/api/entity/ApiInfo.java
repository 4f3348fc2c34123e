/*
 * Describes one API call: its name and version, whether login is needed, the HTTP method, how the
 * response should be typed, and values for the "${}" placeholders in its path. The defaults are
 * GET, no login and JSON_ORIGINAL_DATA_BEAN. The setters for method and response type ignore null,
 * so those fields stay non-null unless a subclass assigns them directly, and toString depends on
 * that because it dereferences both.
 */
package com.dravilia.api.entity;

import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.constants.ResponseTypeEnum;

public class ApiInfo {

    /** 替换占位符，保留原始字符序列 */
    public final static String REPLACE_ORIG_CHAR_SEQUENCE = "${}";
    /** java替换占位符的正则表达式 */
    public final static String REPLACE_REGULAR_EXP = "\\$\\{\\}";

    protected String apiName;

    protected String apiVersion;

    /** API路径中存在占位符的对应的替换值 */
    private String[] replaceValues;

    /** 接口是否需要登陆 */
    protected boolean needLogin = false;

    /** 请求方法 */
    protected MethodEnum requestMethod = MethodEnum.GET;

    /** 返回值类型 默认是JSON */
    protected ResponseTypeEnum responseType = ResponseTypeEnum.JSON_ORIGINAL_DATA_BEAN;

    /**
     * Leaves apiName and apiVersion null, so a subclass using this constructor must set the
     * protected fields itself.
     */
    protected ApiInfo() {

    }

    public ApiInfo(String apiName, String apiVersion) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
    }

    /**
     * Same as the two-argument constructor, but also sets needLogin; method and response type keep
     * their defaults.
     */
    public ApiInfo(String apiName, String apiVersion, boolean needLogin) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
        this.needLogin = needLogin;
    }

    public String getApiName() {
        return apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String[] getReplaceValues() {
        return replaceValues;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show through
     * getReplaceValues; null is accepted.
     */
    public void setReplaceValues(String[] replaceValues) {
        this.replaceValues = replaceValues;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public ResponseTypeEnum getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseTypeEnum responseType) {
        // A null argument is ignored and the previous value (JSON by default) is kept, which keeps
        // the getRtType call in toString from failing.
        if (responseType != null) {
            this.responseType = responseType;
        }
    }

    public MethodEnum getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(MethodEnum requestMethod) {
        if (requestMethod != null) {
            this.requestMethod = requestMethod;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApiInfo{").append("apiName='").append(apiName).append('\'');
        sb.append(", apiVersion='").append(apiVersion).append('\'');
        // requestMethod and responseType are dereferenced here, so a subclass that sets either to
        // null directly makes toString throw.
        sb.append(", needLogin=").append(needLogin).append(", requestMethod='")
            .append(requestMethod.getMethod()).append('\'');
        sb.append(", responseType='").append(responseType.getRtType()).append('\'');
        sb.append('}');

        return sb.toString();
    }

}
