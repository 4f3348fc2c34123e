/*
 * Plain data carrier that connection code fills in and the caller reads back to decide what to do
 * next. Both flags start false, so a result asks for a retry or a redirect only when code sets
 * them.
 */
package com.dravilia.net.entity;

import java.util.List;
import java.util.Map;

/**
 * 一次连接的结果：http code、返回内容、响应头以及是否需要重试或重定向
 */
public class Result {

	/**
	 * 0 until set, because int fields default to zero.
	 */
	private int httpCode;

	/**
	 * null until set, so a reader must handle a result with no body.
	 */
	private byte[] out;

	private boolean needRetry = false;

	private boolean needRedirect = false;

	/**
	 * Each header name maps to a list because HTTP lets a header repeat; null until set.
	 */
	private Map<String, List<String>> header;

	public int getHttpCode() {
		return httpCode;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public byte[] getOut() {
		return out;
	}

	public void setOut(byte[] out) {
		this.out = out;
	}

	public boolean getNeedRetry() {
		return needRetry;
	}

	public void setNeedRetry(boolean needRetry) {
		this.needRetry = needRetry;
	}

	public boolean isNeedRedirect() {
		return needRedirect;
	}

	public void setNeedRedirect(boolean needRedirect) {
		this.needRedirect = needRedirect;
	}

	public Map<String, List<String>> getHeader() {
		return header;
	}

	public void setHeader(Map<String, List<String>> header) {
		this.header = header;
	}
}
