package com.dravilia.api.entity;

/**
 * 无业务字段的通用返回对象
 */
public class ApiResult {
}
