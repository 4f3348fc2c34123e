/*
 * Wraps a Request with the state the connection code needs: the final URL with the request params
 * appended as a query string, a DNS-mapped form of that URL from DnsMgr, host and port, retry and
 * redirect counters, and SSL settings. The constructor builds both URL forms once, and setOrigUrl
 * replaces them later. Timeouts grow with the current retry count up to a cap. Retries are limited
 * to the smaller of the request's retry count and MaxRetryTimes. getHeaders adds Host, User-Agent,
 * MS-UA and Cookie entries to the header map.
 */
package com.dravilia.net.mnet;

import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.Request;
import com.dravilia.net.constant.ConnTypeEnum;
import com.dravilia.net.cookie.CookieMgr;
import com.dravilia.net.dns.DnsMgr;
import com.dravilia.net.util.NetConvert;
import com.dravilia.xstate.XState;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.ProtocolVersion;

public class RequestWrapper {
	private static final String TAG = "mNet.RequestWrapper";

	/**
	 * HTTP/1.1, which getProtocolVersion also returns when no version was given.
	 */
	public static final ProtocolVersion PROTOCOL_AUTO = new ProtocolVersion("HTTP", 1, 1);
	public static final ProtocolVersion PROTOCOL_HTTP_1_1 = PROTOCOL_AUTO;
	public static final ProtocolVersion PROTOCOL_SPDY_3 = new ProtocolVersion("SPDY", 3, 2);
	public static final ProtocolVersion PROTOCOL_QUIC_12 = new ProtocolVersion("QUIC", 12, 12);

	private static final String acceptEncoding = "gzip";
	private static final String USER_AGENT = "UA";
	private static final String MS_UA = "UA";

	/**
	 * Upper bound on retries; nothing shown changes it from 3.
	 */
	private int MaxRetryTimes = 3;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int MAX_READ_TIMEOUT = 40 * 1000;
	private static final int MAX_CONNECT_TIMEOUT = 40 * 1000;
	private Request request = null;
	protected ConnTypeEnum connType = ConnTypeEnum.HTTP;
	private Map<String, String> heads = null;
	private URL origUrl = null;
	private URL ipUrl = null;
	private String hostIp;
	private int mCurrentRetryTimes = 0;
	private int mCurrentRedirectTimes = 0;
	private String host;
	private int port;
	private SSLSocketFactory sslSocketFactory;
	private HostnameVerifier verifier;
	private String command;
	/**
	 * Set to true when DnsMgr hands back a URL object other than the one passed in.
	 */
	private boolean isIpRequest = false;
	private ProtocolVersion protocolVersion;

	public RequestWrapper(Request request, ConnTypeEnum type, ProtocolVersion protocolVersion) {
		this.request = request;
		if (type != null)
			this.connType = type;
		this.protocolVersion = protocolVersion;
		initUrl();
	}

	/**
	 * Clamps the request's retry count to MaxRetryTimes, so a request asking for 5 gets 3; with no
	 * request it returns 0, and isNeedRetry is then false.
	 */
	private int getRetryTime() {
		int temp = 0;
		if (request != null) {
			temp = request.getRetryTime();
			temp = temp < MaxRetryTimes ? temp : MaxRetryTimes;
		}
		return temp;
	}

	// 当前重定向次数
	public int getCurrentRedirectTimes() {
		return mCurrentRedirectTimes;
	}

	public void setCurrentRedirectTimes(int mCurrentRedirectTimes) {
		this.mCurrentRedirectTimes = mCurrentRedirectTimes;
	}

	public int getMaxRetryTimes() {
		return MaxRetryTimes;
	}

	public int getConnectTimeout() {
		// Scales with the attempt number: retry 0 gives 10 s, retry 1 gives 20 s, and retry 4
		// would give 50 s, capped at 40 s.
		int timeout = (mCurrentRetryTimes + 1) * CONNECT_TIMEOUT;
		timeout = timeout < MAX_CONNECT_TIMEOUT ? timeout : MAX_CONNECT_TIMEOUT;
		return timeout;
	}

	public int getReadTimeout() {
		// Retry 0 gives 20 s, and from retry 1 on the 40 s cap applies.
		int timeout = (mCurrentRetryTimes + 1) * READ_TIMEOUT;
		timeout = timeout < MAX_READ_TIMEOUT ? timeout : MAX_READ_TIMEOUT;
		return timeout;
	}

	public boolean isNeedRetry() {
		// With an allowed count of 2 this is true at retries 0 and 1 and false from 2.
		return getCurrentRetryTimes() < getRetryTime();
	}

	public String getUserAgent() {
		String ua = XState.getValue("ua");
		// A missing or blank "ua" value falls back to the USER_AGENT constant.
		if (!StringUtils.isNotBlank(ua)) {
			ua = USER_AGENT;
		}
		return ua;
	}

	private String getMsUa() {
		return MS_UA;
	}

	public String getAcceptencoding() {
		return acceptEncoding;
	}

	public String getCharset() {
		String charset = null;
		if (request != null) {
			charset = request.getCharset();
		}
		// A null request or a blank charset gives UTF-8, which is also the charset used to encode
		// the query params in getQueryStr.
		if (StringUtils.isBlank(charset)) {
			charset = "UTF-8";
		}
		return charset;
	}

	/**
	 * @Title: getMethod
	 * @Description: 获取http请求方法(GET,POST..)
	 */
	public String getMethod() {
		String method = null;
		if (request != null) {
			method = request.getMethod();
		}
		// A missing method defaults to GET, and the method is upper-cased so that "post" becomes
		// "POST".
		if (method == null) {
			method = "GET";
		} else {
			method = method.toUpperCase();
		}
		return method;
	}

	public URL getIpUrl() {
		return ipUrl;
	}

	public URL getOrigUrl() {
		return origUrl;
	}

	public void setOrigUrl(URL url) {
		// Host is not updated here, and isIpRequest, hostIp and port keep their earlier values
		// when the new URL is not mapped.
		origUrl = url;
		ipUrl = replaceIpUrl(url);
	}

	private URL replaceIpUrl(URL url) {
		URL ipUrl = DnsMgr.getDnsUrl(url);
		// This compares references, so any result other than the same object counts as an IP
		// request, even null. Only a non-null result sets hostIp and overrides the port.
		if (ipUrl != url) {
			isIpRequest = true;
			if (ipUrl != null) {
				hostIp = ipUrl.getHost();
				setPort(ipUrl.getPort());
			}
		}
		return ipUrl;
	}

	private void initUrl() {
		URL temp = null;
		if (request != null) {
			temp = request.getURL();
		}
		if (temp != null) {
			String urlStr = temp.toString();
			String paramStr = getQueryStr(request);
			try {
				if ((-1 == urlStr.indexOf("?")) && StringUtils.isNotBlank(paramStr))
					urlStr += "?";
				if (StringUtils.isNotBlank(paramStr)) {
					if (urlStr.endsWith("?")) {
						origUrl = new URL(urlStr + paramStr);
					} else {
						origUrl = new URL(urlStr + "&" + paramStr);
					}
				} else {
					origUrl = new URL(urlStr);
				}
			} catch (Exception me) {
				// A malformed URL leaves origUrl null, so host and port stay unset and
				// replaceIpUrl gets null.
				MsSdkLog.e(TAG, "initUrl - new URL error.", me);
			}
		}
		if (origUrl != null) {
			setHost(origUrl.getHost());
			// The port is -1 when the URL has no explicit port.
			setPort(origUrl.getPort());
		}
		MsSdkLog.d(TAG, "origUrl=" + origUrl);

		ipUrl = replaceIpUrl(origUrl);
	}

	private String getQueryStr(Request request) {
		String queryStr = null;
		if (request != null) {
			Map<String, String> paramMap = request.getParams();
			queryStr = NetConvert.getParamString(paramMap, getCharset());
		}
		return queryStr;
	}

	/**
	 * @Title: getFollowRedirects
	 * @Description: 是否跟随重定向
	 * 
	 */
	public boolean getFollowRedirects() {
		boolean isFollow = false;
		if (request != null) {
			isFollow = request.getFollowRedirects();
		}
		return isFollow;
	}

	/**
	 * @Title: getHeaders
	 * @Description: 获取请求头，并补充Host、User-Agent、MS-UA及Cookie
	 */
	public Map<String, String> getHeaders() {
		// When the request supplies a map, the added headers go into the map it returns rather
		// than into a new one.
		if (request != null && request.getHeaders() != null) {
			heads = request.getHeaders();
		}
		synchronized (this) {
			if (heads == null) {
				heads = new HashMap<>();
			}
		}
		// The cookie is looked up by the original host name, not by the IP.
		String cookie = CookieMgr.getCookie(origUrl.getHost());
		try {
			synchronized (heads) {
				// Host keeps the original name even when the connection uses the IP URL, so the
				// server still sees the name it serves.
				heads.put("Host", getOrigUrl().getHost());
				heads.put("User-Agent", getUserAgent());
				heads.put("MS-UA", getMsUa());
				if (cookie != null) {
					heads.put("Cookie", cookie);
				}
			}
		} catch (Throwable e) {
			MsSdkLog.e(TAG, "get http headers error.", e);
		}
		return heads;
	}

	/**
	 * @Title: getMaxRedirectTime
	 * @Description: 获取最大重定向次数
	 */
	public int getMaxRedirectTime() {
		// Fixed limit of three redirects, whatever the request says.
		return 3;
	}

	public void setSslSocketFactory(SSLSocketFactory sslSocketFatory) {
		this.sslSocketFactory = sslSocketFatory;
	}

	public void setHostnameVerifier(HostnameVerifier verifier) {
		this.verifier = verifier;
	}

	public SSLSocketFactory getSSLSocketFactory() {
		return sslSocketFactory;
	}

	public HostnameVerifier getHostnameVerifier() {
		return verifier;
	}

	/**
	 * @Title: setCurrentRetryTimes
	 * @Description: 设置重试的次数
	 */
	public void setCurrentRetryTimes(int times) {
		this.mCurrentRetryTimes = times;
	}

	public int getCurrentRetryTimes() {
		return mCurrentRetryTimes;
	}

	/**
	 * @Title: getRequest
	 * @Description: 获取请求信息
	 */
	public Request getRequest() {
		return request;
	}

	/**
	 * @Title: getBodyHandler
	 * @Description: 获取body处理器
	 * @return 处理器
	 */
	public IBodyHandler getBodyHandler() {
		return request != null ? request.getBodyHandler() : null;
	}

	/**
	 * @return 返回当前请求的http协议版本
	 */
	public ProtocolVersion getProtocolVersion() {
		// Defaults lazily to PROTOCOL_AUTO (HTTP/1.1).
		if (protocolVersion == null)
			protocolVersion = PROTOCOL_AUTO;
		return protocolVersion;
	}

	public String getHost() {
		return host;
	}

	private void setHost(String host) {
		this.host = host;
	}

	public String getHostIp() {
		return hostIp;
	}

	public String getPort() {
		// -1 (no explicit port) becomes an empty string, and the port is 0 if no URL was ever
		// parsed.
		return port == -1 ? "" : Integer.toString(port);
	}

	public int getIntPort() {
		return port;
	}

	private void setPort(int port) {
		this.port = port;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void resetRetryTime() {
		// Resets the retry count to 0, which also drops both timeouts back to their base values.
		mCurrentRetryTimes = 0;
	}

	public boolean isIpRequest() {
		return isIpRequest;
	}

	public void setIpRequest(boolean bOk) {
		this.isIpRequest = bOk;
	}

	public ConnTypeEnum getConnType() {
		return connType;
	}

	public Object getReqContext() {
		return request.getReqContext();
	}

}
