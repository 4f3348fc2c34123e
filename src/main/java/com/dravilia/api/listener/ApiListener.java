package com.dravilia.api.listener;

/**
 * 接口回调标识接口，具体回调见{@link ApiCallback}
 */
public interface ApiListener {
}
