package com.dravilia.api.listener;

/**
 * 接口回调事件
 */
public abstract class ApiEvent {
}
