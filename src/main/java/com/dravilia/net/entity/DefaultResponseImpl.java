/*
 * Holds what a channel returns for a request: status code, body bytes, response headers, any
 * thrown error and the request's context object. codeDesc is always derived from the status code
 * through NetworkErrorConstant.getErrMsg, both in the full constructor and in setResponseCode. The
 * setters only replace references.
 */
package com.dravilia.net.entity;

import com.dravilia.net.channel.Response;
import com.dravilia.net.constant.NetworkErrorConstant;

import java.util.List;
import java.util.Map;

/**
 * 由channel返回的Http数据
 */
public class DefaultResponseImpl implements Response{
	// http response code， 
	int statusCode;

	//错误码的描叙，例如：连接超时等
	private String codeDesc;
	
	// 返回的buffer
	byte[] bytedata;
	
	// http http Heads.
	private Map<String, List<String>> connHeadFields;
	
	// 抛出的异常.
	private Throwable error = null;
	
	// 事件和结果关联上下文数据
	private Object reqContext = null;
	
	public DefaultResponseImpl() {
	}
	
	public DefaultResponseImpl(int httpcode) {
		// Delegates with a null body and null headers, so only the code and its description are
		// set.
		this(httpcode, null, null);
	}
	
	public DefaultResponseImpl(int httpcode,
			byte[] bytedata, Map<String, List<String>> connHeadFields) {
		
		this.statusCode = httpcode;
		
		this.codeDesc=NetworkErrorConstant.getErrMsg(httpcode);

		this.bytedata = bytedata;
		this.connHeadFields = connHeadFields;
	}

	@Override
	public int getResponseCode() {
		return statusCode;
	}
	
	public void setResponseCode(int statusCode){
		this.statusCode=statusCode;
		// Recomputed here so the description matches the new code; same-package code writing
		// statusCode directly bypasses this.
		this.codeDesc=NetworkErrorConstant.getErrMsg(statusCode);
	}
	
	@Override
	public String getCodeDesc() {
		return codeDesc;
	}

	@Override
	public byte[] getBytedata() {
		return bytedata;
	}
	
	public void setBytedata(byte[] bytedata){
		this.bytedata=bytedata;
	}

	@Override
	public Map<String, List<String>> getResponseHeads() {
		return connHeadFields;
	}
	
	public void setResponseHeads(Map<String, List<String>> connHeadFields){
		this.connHeadFields=connHeadFields;
	}

	@Override
	public Throwable getError() {
		return error;
	}
	
	public void setError(Throwable error){
		this.error=error;
	}
	
	/**
	 * 取事件的环境上下文.
	 */
	@Override
	public Object getReqContext() {
		return reqContext;
	}
	
	/**
	 * 设置事件的环境上下文.
	 */
	public void setReqContext(Object reqContext) {
		// Lets the receiver of this result match it to the context of the request that produced
		// it.
		this.reqContext = reqContext;
	}
	
}
