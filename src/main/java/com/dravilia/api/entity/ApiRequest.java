package com.dravilia.api.entity;

import java.util.Map;

/**
 * 接口请求：接口信息与业务参数
 */
public class ApiRequest {

    /** 接口信息 */
    public ApiInfo apiInfo;

    /** 业务参数JSON，作为请求body */
    public String data;

    /** GET请求的URL参数 */
    public Map<String, String> dataParams;

    /** 非GET请求的表单参数 */
    public Map<String, String> dataMap;

    /** 请求上下文 */
    public Object reqContext;
}
