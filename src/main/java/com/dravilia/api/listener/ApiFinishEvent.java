/*
 * Finish event that carries the request's ApiResponse, fixed at construction and read back through
 * getApiResponse.
 */
package com.dravilia.api.listener;

import com.dravilia.api.entity.ApiResponse;

/**
 * 请求完成事件
 */
public class ApiFinishEvent extends ApiEvent {

    private ApiResponse apiResponse;

    public ApiFinishEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
