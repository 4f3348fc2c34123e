package com.dravilia.net.channel;

import android.os.Handler;

import java.util.concurrent.Future;

/**
 * 网络通道接口：同步或异步发送请求
 */
public interface Network {

	/**
	 * 同步请求，返回Response
	 */
	Response syncRequest(Request request);

	/**
	 * 异步请求，结果通过listener回调，同时返回Future
	 */
	Future<Response> asyncRequest(Request request, NetworkListener listener, Handler handler);
}
