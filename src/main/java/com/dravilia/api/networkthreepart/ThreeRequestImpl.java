/*
 * Mutable holder for everything a channel needs to send one HTTP request: URL, headers, query
 * params, body string or map, method, charset, body handler, retry count, redirect flag, caller
 * context and HTTP protocol version. Setters store the given references and getters hand the same
 * ones back, so callers share the maps they pass in. Defaults are GET, utf-8, no retries, no
 * redirects, no body handler and HTTP/1.1 from RequestWrapper; the builders overwrite most of
 * them.
 */
package com.dravilia.api.networkthreepart;

import com.dravilia.common.util.StringUtils;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.Request;
import com.dravilia.net.mnet.RequestWrapper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ProtocolVersion;

public class ThreeRequestImpl implements Request {

    private URL url = null;
    private Map<String, String> headers = null;
    private Map<String, String> paramMap = null;
    private String data = null;
    private Map<String, String> dataMap = null;
    private String method = "GET";
    private String charset = "utf-8";
    /**
     * Stays null unless set. The threepart builder's POST path never sets one, while the upload
     * builder attaches its file handler.
     */
    private IBodyHandler bodyHandler = null;
    private int retryTime = 0;
    private boolean isRedirect = false;
    private Object reqContext = null;

    private ProtocolVersion version = RequestWrapper.PROTOCOL_HTTP_1_1;

    /**
     * Leaves url null, so getURL returns null until setUrl is called.
     */
    public ThreeRequestImpl(){}

    public ThreeRequestImpl(URL url){
        this.url = url;
    }

    /**
     * Stores the given maps directly. headers may be null, in which case addHeader will create
     * one.
     */
    public ThreeRequestImpl(URL url, Map<String, String> headers, Map<String, String> paramMap){
        this.url = url;
        this.headers = headers;
        this.paramMap = paramMap;
    }

	@Override
	public URL getURL() {
		return url;
	}

    public void setUrl(URL url) {
        this.url = url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * key和value均非空时才加入
     * @param key
     * @param value
     */
    public void addHeader(String key, String value){
        // A blank key or blank value is silently ignored, so empty headers can't be added this
        // way.
        if(StringUtils.isBlank(key)
                || StringUtils.isBlank(value)){
            return;
        }
        // The map is created lazily. The put then runs while holding that map's monitor, so other
        // code synchronizing on the same map object is coordinated with it.
        if(this.headers == null){
            this.headers = new HashMap<String, String>();
        }
        synchronized(headers){
            this.headers.put(key, value);
        }
    }

    /**
     * Does nothing when no header map exists.
     */
    public void removeHeader(String key){
        if(this.headers != null){
            synchronized(headers){
                this.headers.remove(key);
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
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    @Override
    public Map<String, String> getDataMap() {
        return dataMap;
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
    public void setBodyHandler(IBodyHandler handler) {
        this.bodyHandler = handler;
    }


    @Override
    public int getRetryTime() {
        return retryTime;
    }

    @Override
    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * Backed by isRedirect, which stays false unless setFollowRedirects(true) is called.
     */
    @Override
    public boolean getFollowRedirects() {
        return isRedirect;
    }

    @Override
    public void setFollowRedirects(boolean isRedirect) {
        this.isRedirect = isRedirect;
    }

    @Override
    public Object getReqContext() {
        return this.reqContext;
    }

    @Override
    public void setReqContext(Object context) {
        this.reqContext = context;
    }

    public ProtocolVersion getProtocolVersion() {
        return version;
    }

    public void setProtocolVersion(ProtocolVersion version) {
        this.version = version;
    }
}
