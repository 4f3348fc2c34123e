package com.dravilia.net.entity;

import com.dravilia.common.util.StringUtils;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.Request;
import com.dravilia.net.mnet.RequestWrapper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ProtocolVersion;

/**
 * Mutable holder for one request's settings; by default it uses GET, utf-8, no retries, no
 * redirects and HTTP/1.1.
 */
public class DefaultRequestImpl implements Request{
	// The URL.
	private URL url = null;

	// Request headers.
	private Map<String, String> headers = null;
	
	// URL query map.
	private Map<String, String> paramMap = null;
	
	// Request method, GET/POST and so on default method is GET.
	private String method = "GET"; 
	
	// charset.
	private String charset = "utf-8";
	
	// body handler.
	private IBodyHandler bodyHandler = null;
	
	// Try times.
	private int retryTime = 0;
	
	//按formdata方式post的数据
	private Map<String, String> dataMap= null;
		
    // 是否要自动重定向
	private boolean isRedirect = false;
	/** 环境上下文, 用与线程切换 */
	private Object reqContext = null;
	/** 请求需要的HTTP协议版本, 不设置流程原有方式 */
	private ProtocolVersion version = RequestWrapper.PROTOCOL_HTTP_1_1;
	/**
	 * Create the GetRequest.
	 */
	public DefaultRequestImpl() {

	}
	
	/**
	 * Create the GetRequest.
	 */
	public DefaultRequestImpl(URL url) {
		this.url = url;
	}

	/**
	 * The maps are kept by reference, so addHeader and removeHeader later change the caller's
	 * header map.
	 */
	public DefaultRequestImpl(URL url, Map<String, String> headers, Map<String, String> paramMap) {
		this.url = url;
		this.headers = headers;
		this.paramMap = paramMap;
	}

	@Override
	public URL getURL() {
		return url;
	}

	public void setUrl(URL url){
		this.url = url;
	}
	
	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		// Replaces the whole map, including any headers added through addHeader.
		this.headers = headers;
	}
	
	/**
	 * add request header.
	 * @param key
	 * @param value
	 */
	public synchronized void addHeader(String key, String value) {
		// Blank keys or values are ignored rather than stored.
		if (!StringUtils.isBlank(key) && !StringUtils.isBlank(value)) {
			// The map is created lazily on the first add; concurrent adds are serialised by this
			// method's lock, so no add creates a second map.
			if (null == headers) {
				headers = new HashMap<String, String>();
			}
			
			// Locks on the map itself, so other code that changes it should lock the same map.
			synchronized (headers) {
				headers.put(key, value);
			}
		}
	}
	
	/**
	 * remove request header.
	 * @param key
	 */
	public void removeHeader(String key) {
		// Removing a header from a request with no headers does nothing.
		if (null != headers) {
			synchronized (headers) {
				headers.remove(key);
			}
		}
	}
	
	@Override
	public Map<String, String> getParams() {
		return paramMap;
	}
	
	@Override
	public void setParams(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String getCharset() {
		return charset;
	}

	@Override
	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public IBodyHandler getBodyHandler() {
		return bodyHandler;
	}

	@Override
	public void setBodyHandler(IBodyHandler bodyHandler) {
		this.bodyHandler = bodyHandler;
	}

	@Override
	public int getRetryTime() {
		return retryTime;
	}

	@Override
	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}

	@Override
	public boolean getFollowRedirects(){
		return isRedirect;
	}
	@Override
	public void setFollowRedirects(boolean isRedirect){
		// Defaults to false, so redirects are followed only when this is set.
		this.isRedirect =isRedirect;
	}
	
	/**
	 * 取上下文信息.
	 */
	@Override
	public Object getReqContext() {
		return reqContext;
	}
	
	/**
	 * 设置上下文信息.
	 */
	@Override
	public void setReqContext(Object reqContext) {
		this.reqContext = reqContext;
	}
	
	/**
	 * @return the version
	 */
	public ProtocolVersion getProtocolVersion() {
		return version;
	}
	
	/**
	 * @param version the version to set
	 */
	public void setProtocolVersion(ProtocolVersion version) {
		this.version = version;
	}
	/**
	 * 获取传递数据
	 * 
	 */
	@Override
	public String getData(){
		return null;
	}
	
	/**
	 * 传递数据
	 */
	@Override
	public void setData(String data){
   
	}
	
	@Override
	public void setDataMap(Map<String, String> dataMap) {
	}
	
	@Override
	public Map<String, String> getDataMap() {

		return null;
	}


}
