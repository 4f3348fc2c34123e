/*
 * HTTP request verbs; each constant's getMethod value is spelled exactly like its constant name.
 */
package com.dravilia.api.constants;

/**
 * 请求方法
 */
public enum MethodEnum {

    GET("GET"),

    POST("POST"),

    PUT("PUT"),

    DELETE("DELETE");

    private String method;

    private MethodEnum(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
