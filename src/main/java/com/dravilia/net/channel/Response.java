/*
 * Read-only view of a finished call: status and description, raw body, response headers with
 * repeated values, any error and a context object.
 */
package com.dravilia.net.channel;

import java.util.List;
import java.util.Map;

/**
 * 网络响应
 */
public interface Response {

	int getResponseCode();

	String getCodeDesc();

	byte[] getBytedata();

	Map<String, List<String>> getResponseHeads();

	Throwable getError();

	Object getReqContext();
}
