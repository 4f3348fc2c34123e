/*
 * Header event holding the HTTP status code and the header map, keyed by header name with a list
 * of values per header.
 */
package com.dravilia.api.listener;

import java.util.List;
import java.util.Map;

/**
 * 收到响应头事件
 */
public class ApiHeaderEvent extends ApiEvent {

    private int responseCode;

    private Map<String, List<String>> headers;

    public ApiHeaderEvent(int responseCode, Map<String, List<String>> headers) {
        this.responseCode = responseCode;
        this.headers = headers;
    }
}
