/*
 * Holds everything a network channel needs to send one call: URL, headers, query parameters,
 * method, charset, a streamed body, retry and redirect settings, an opaque context and data. Every
 * part except the URL has a setter, so a builder can fill the request in after it is created.
 */
package com.dravilia.net.channel;

import java.net.URL;
import java.util.Map;

/**
 * 网络请求
 */
public interface Request {

	URL getURL();

	Map<String, String> getHeaders();

	void setHeaders(Map<String, String> headers);

	/** URL上的查询参数 */
	Map<String, String> getParams();

	void setParams(Map<String, String> paramMap);

	String getMethod();

	void setMethod(String method);

	String getCharset();

	void setCharset(String charset);

	IBodyHandler getBodyHandler();

	void setBodyHandler(IBodyHandler bodyHandler);

	/**
	 * Number of retries allowed for this request.
	 */
	int getRetryTime();

	void setRetryTime(int retryTime);

	boolean getFollowRedirects();

	void setFollowRedirects(boolean isRedirect);

	/**
	 * An arbitrary object that the request carries with it and does not interpret.
	 */
	Object getReqContext();

	void setReqContext(Object reqContext);

	String getData();

	void setData(String data);

	Map<String, String> getDataMap();

	void setDataMap(Map<String, String> dataMap);
}
