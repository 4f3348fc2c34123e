/*
 * Turns a ProtocolParamBuilder's ApiRequest and ApiRequestProp into a ThreeRequestImpl ready to
 * send. buildRequest first builds the URL: scheme, the default base URL for the global env mode,
 * the API path with ${} slots filled, then a query of method, protocol version, API version and
 * debug flag. It then builds the header map, then either GET params or POST data. Headers merge in
 * a fixed order: business headers from requestProp minus protocol keys, then protocol parameters
 * and p-* values, then content-type and charset, with each later put replacing an earlier same
 * key. A null builder leaves request null, so buildRequest returns null.
 */
package com.dravilia.api.networkthreepart;

import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiRequestProp;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.network.NetworkRequestBuilder;
import com.dravilia.api.protocol.ProtocolUtil;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.protocol.reader.ApiProtocolVersionPReader;
import com.dravilia.api.protocol.reader.ParamReader;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.Request;
import com.dravilia.net.entity.DefaultBodyHandlerImpl;
import com.dravilia.net.util.NetConvert;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class NetworkThreepartRequestBuilderImpl implements NetworkRequestBuilder {
	
	private static final String TAG = "ApiSDK.NetworkRequestBuilderImpl";

    /**
     * Both are taken from the builder in the constructor and read by every build method. They are
     * null only when the builder was null.
     */
    protected ApiRequest request = null;
    protected ApiRequestProp requestProp = null;
    
    private ProtocolParamBuilder protocolBuilder = null;
    
    public NetworkThreepartRequestBuilderImpl(ProtocolParamBuilder paramBuilder){
  		this.protocolBuilder = paramBuilder;
  		if(paramBuilder != null){
  			request = paramBuilder.getApiRequest();
  			requestProp = paramBuilder.getApiRequestProp();
  		}
  	}
  	@Override
  	public Request buildRequest(){
  		// A null URL (no request, blank API name or malformed string) ends the build here with
  		// null. This happens before any header or param work that would read request.
  		URL url = buildURL();
          Request req = null;
          if(url == null){
              req = null;
          }else{
              req = new ThreeRequestImpl(url);
              req.setReqContext(request.reqContext);
              req.setCharset(requestProp.getReqCharset());
              req.setFollowRedirects(requestProp.isAutoRedirect());
              req.setRetryTime(requestProp.getRetryTime());
              req.setHeaders(this.buildRequestHeaders());
              //GET
              if(MethodEnum.GET.equals(request.apiInfo.getRequestMethod())){
                  req.setMethod(MethodEnum.GET.getMethod());
                  req.setParams(buildRequestParams());
              }else{//POST
              	// Any method other than GET is sent as POST, with the raw data string and data map
              	// instead of params. No body handler is set on this path.
              	req.setMethod(MethodEnum.POST.getMethod());
              	req.setData(request.data);
                  req.setDataMap(request.dataMap);
              }

          }
          return req;
  	}
  	
  	/**
  	 * build the request url
  	 * @return
  	 */
  	protected URL buildURL() {
  		
		String urlStr = buildUrlString();
		URL url = null;
		// Blank and unparsable strings both yield null. A MalformedURLException or other failure
		// is only logged.
		if (StringUtils.isBlank(urlStr)) {
			url = null;
		} else {
			try {
				url = new URL(urlStr);
			} catch (MalformedURLException e) {
				MsSdkLog.e(TAG, "buildURL error.", e);
			} catch (Exception e) {
				MsSdkLog.e(TAG, "buildURL error.", e);
			}
		}
		return url;
	}
  	
  	/**
  	 * @return url string
  	 */
	protected String buildUrlString() {
		String urlStr = "";
		if (request == null) {
			urlStr = "";
		} else {
			// API路径构造
			String apiName = getApiName();
			if (StringUtils.isBlank(apiName)) {
				urlStr = "";
			} else {
				// The result is scheme + base + "/" + path + "/" + "?" + query, so path
				// "user/info" becomes .../user/info/?_method=... . A slash is added only where the
				// path lacks one, so "/user/info/" gives the same URL.
				StringBuilder urlBui = new StringBuilder();
				urlBui.append(requestProp.getProtocol().getProtocol());
				urlBui.append(ApiSDK.getDefaultBaseUrl(SDKConfig.getInstance().getGlobalEnvMode()));
				if (!apiName.startsWith("/")) {
					urlBui.append("/");
				}
				urlBui.append(apiName);
				if (!apiName.endsWith("/")) {
					urlBui.append("/");
				}
				// 协议参数及业务参数构造
				urlBui.append("?");
				buildReqParamsInUrl(urlBui);
				urlStr = urlBui.toString();
			}
		}
		return urlStr;
	}
	
	/**
	 * api路径中多余参数的占位符不进行替换
	 * @return
	 */
	protected String getApiName() {
		// This is called only after request is checked non-null. A null or blank name, or no
		// replace values, returns the name untouched.
		String apiName = request.apiInfo.getApiName();
		String[] replaceValues = request.apiInfo.getReplaceValues();
		if (replaceValues != null && replaceValues.length != 0) {
			if (!StringUtils.isBlank(apiName)) {
				for (int i = 0; i < replaceValues.length; i++) {
					// Each value fills the first remaining "${}" in order. For example,
					// "a/${}/b/${}" with {"1","2"} gives "a/1/b/2". Surplus values do nothing, and
					// unfilled placeholders stay as written. Values are inserted literally, "$"
					// and "\" included.
					apiName = apiName.replaceFirst("\\$\\{\\}", Matcher.quoteReplacement(replaceValues[i]));
				}
			}
		}
		return apiName;
	}
	
	/**
	 * 仅用于在参数拼接在路径上的复用
	 * 
	 * @param urlBui
	 */
	protected void buildReqParamsInUrl(final StringBuilder urlBui) {
		// params构造
		char endChar = urlBui.charAt(urlBui.length() - 1);
		// When called from buildUrlString the builder always ends in "?" here, so no "&" goes
		// before _method. The check lets callers pass a builder that already holds parameters.
		if (endChar != "?".charAt(0)) {
			urlBui.append("&");
		}
		// method key
		urlBui.append("_method")
				.append("=")
				.append(request.apiInfo.getRequestMethod().getMethod());
		// protocol version key
		urlBui.append("&")
				.append(ApiProtocolVersionPReader.getInstance().getKey())
				.append("=")
				.append(ApiProtocolVersionPReader.getInstance().getValue());
		urlBui.append("&")
				.append("p-apiv")
				.append("=")
				.append(request.apiInfo.getApiVersion());
		// p-debug=true is added for any env mode other than ONLINE. Like the values above, it is
		// appended as returned, with no URL encoding.
		if (!EnvModeEnum.ONLINE.equals(SDKConfig.getInstance()
				.getGlobalEnvMode())) {
			urlBui.append("&").append("p-debug").append("=").append("true");
		}
	}

	/**
	 * 增加bizheaders到封装协议参数的map中，防止重复
	 * @return
	 */
	protected Map<String, String> buildRequestHeaders(){
		// Later puts win, so protocol headers replace business headers of the same key, and
		// content-type and charset replace both. Keys are case-sensitive HashMap keys, so a
		// business "Content-Type" would sit beside "content-type".
		Map<String, String> allHeaders = new HashMap<String, String>();
		//业务参数加入Headers
		setBizHeaders(allHeaders);
		
		//协议参数 封装到Header
		setProtocolParamHeaders(allHeaders);

        if(MethodEnum.GET.equals(request.apiInfo.getRequestMethod())){
        	allHeaders.put("content-type", "text/html");
        }else{
        	allHeaders.put("content-type", "text/html");
        }
        allHeaders.put("charset", requestProp.getReqCharset());

        return allHeaders;
	}
	
	/**
	 * 业务header加入，过滤协议参数key
	 * @param allHeaders
	 */
	private void setBizHeaders(Map<String, String> allHeaders) {
		if (requestProp != null) {
			Map<String, String> headers = requestProp.getHeaders();
			if (headers != null && !headers.isEmpty()) {
				Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					// Null keys, keys that ProtocolUtil.containKey reports, and null values are
					// all dropped, so business headers never carry protocol parameter keys.
					if (!isExcludeHeader(entry.getKey())) {
						if (entry.getValue() != null) {
							allHeaders.put(entry.getKey(), entry.getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * 将协议参数封装起来
	 * 
	 * @param allHeaders
	 * @return
	 */
	private Map<String, String> setProtocolParamHeaders(Map<String, String> allHeaders) {
		List<ParamReader> params = protocolBuilder.buildProtocolParams();
		// Everything below runs only when the protocol list is non-empty. With a null or empty
		// list, no p-dw, p-dh, p-rtType, p-apiv or p-debug header is added.
		if (params != null && !params.isEmpty()) {
			for (ParamReader pReader : params) {
				MsSdkLog.d(TAG, pReader.getKey() + "=" + pReader.getValue());
				if (pReader.getValue() != null) {
					allHeaders.put(pReader.getKey(), pReader.getValue());
				}
			}
			// displayWidth * displayHeight
			if (requestProp.getDisplayWidth() > 0
					&& requestProp.getDisplayHeight() > 0) {
				// This is reached only when both width and height are above zero, so a 1080 x 0
				// display adds neither header.
				allHeaders.put("p-dw",
						String.valueOf(requestProp.getDisplayWidth()));
				allHeaders.put("p-dh",
						String.valueOf(requestProp.getDisplayHeight()));
			}
			// response type
			if (request.apiInfo.getResponseType() != null) {
				// Without a response type on the API info, p-rtType falls back to
				// JSON_ORIGINAL_DATA_BEAN's type.
				allHeaders.put("p-rtType",
						request.apiInfo.getResponseType().getRtType());
			} else {
				// default
				allHeaders.put("p-rtType",
						ResponseTypeEnum.JSON_ORIGINAL_DATA_BEAN.getRtType());
			}
			// p-apiv is sent both here and in the URL query.
			allHeaders.put("p-apiv", request.apiInfo.getApiVersion());
			// debug
			if (!EnvModeEnum.ONLINE.equals(SDKConfig.getInstance()
					.getGlobalEnvMode())) {
				allHeaders.put("p-debug", "true");
			}
		}
		return allHeaders;
	}

	/**
	 * 过滤协议参数，协议参数key使用ProtocolUtil方法维护
	 * 
	 * @param key
	 * @return
	 */
	private boolean isExcludeHeader(String key) {
		// A null key counts as excluded, so it never reaches the header map.
		boolean b = false;
		if (key == null) {
			b = true;
		} else {
			b = ProtocolUtil.containKey(key);
		}
		return b;
	}
	
	/**
	 * GET请求的参数，为空时返回空map
	 * @return
	 */
	protected Map<String, String> buildRequestParams() {
		Map<String, String> params = null;
        // This returns the request's own dataParams map, not a copy, so later changes to either
        // are shared. A fresh empty map is returned when there is none.
        if(request != null && request.dataParams != null){
            params = request.dataParams;
        }else{
            params = new HashMap<String, String>();
        }
		return params;
	}
	
	protected IBodyHandler buildBodyHandler(){
		// Encodes request.data with the request charset through NetConvert and wraps the bytes.
		// Both request and requestProp must be non-null.
		byte[] byteData = NetConvert.getParamByteDataByString(request.data, requestProp.getReqCharset());
		return new DefaultBodyHandlerImpl(byteData);
	}
}
