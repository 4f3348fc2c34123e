package com.dravilia.api.network;

import com.dravilia.net.channel.Request;

/**
 * 网络请求builder
 */
public interface NetworkRequestBuilder {

	/**
	 * 创建网络请求，参数非法时返回null
	 */
	Request buildRequest();
}
