/*
 * Builds the network channel Request for one API call from the ApiRequest and ApiRequestProp held
 * by a ProtocolParamBuilder. buildRequest first assembles the URL: the protocol, the base URL for
 * the global environment mode, the API name with its ${} placeholders filled, and fixed query
 * parameters. It then sets the context, charset, redirects, retries and headers. Business headers
 * are written first and protocol headers second, so protocol values win on a shared key. GET
 * requests send dataParams as parameters, and every other method is sent as POST with request.data
 * as the body. When no URL can be built, buildRequest returns null.
 */
package com.dravilia.api.network;

import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiRequestProp;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.api.protocol.ProtocolUtil;
import com.dravilia.api.protocol.builder.ProtocolParamBuilder;
import com.dravilia.api.protocol.reader.ApiProtocolVersionPReader;
import com.dravilia.api.protocol.reader.ParamReader;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.IBodyHandler;
import com.dravilia.net.channel.Request;
import com.dravilia.net.entity.DefaultBodyHandlerImpl;
import com.dravilia.net.entity.DefaultRequestImpl;
import com.dravilia.net.util.NetConvert;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/** 
 * 網路請求builder實現類.  
 *  
 */
public class NetworkRequestBuilderImpl implements NetworkRequestBuilder {

	/** 日志标签. */
	private static final String TAG = "ApiSDK" + ".NetworkRequestBuilderImpl";
	
	/** Api请求实体. */
    protected ApiRequest request = null;
	
	/** Api请求参数配置. */
    protected ApiRequestProp requestProp = null;
	
	/** 协议builder. */
	private ProtocolParamBuilder protocolBuilder = null;
	
	/**
	 * Instantiates a new NetworkRequestBuilderImpl.
	 *
	 * @param protocolBuilder the protocolBuilder
	 */
	public NetworkRequestBuilderImpl(ProtocolParamBuilder protocolBuilder) {
		this.protocolBuilder = protocolBuilder;
		// With a null builder, request and requestProp stay null, so buildUrlString returns "" and
		// buildRequest returns null.
		if(protocolBuilder!=null){
			this.request = protocolBuilder.getApiRequest();
			this.requestProp = protocolBuilder.getApiRequestProp();
		}
	}

	@Override
	public Request buildRequest() {
		
		URL url = buildURL();
		
		// A null URL covers a missing request, a blank API name and a malformed address; all three
		// stop the build here.
		if (url == null) {
			return null;
		}else {
			Request requestImpl = new DefaultRequestImpl(url);
			
			requestImpl.setReqContext(this.request.reqContext);
			
			requestImpl.setCharset(requestProp.getReqCharset());			
			
			// AutoRedirect设置
			requestImpl.setFollowRedirects(requestProp.isAutoRedirect());
			// 重试次数设置
			requestImpl.setRetryTime(requestProp.getRetryTime());
			
			// 协议参数设置为request的header
			requestImpl.setHeaders(buildRequestHeaders());
			
			// http方法
			if(MethodEnum.GET.equals(request.apiInfo.getRequestMethod())){
				// Only GET carries dataParams; each other method value takes the POST branch below
				// and sends a body instead.
				requestImpl.setMethod(MethodEnum.GET.getMethod());
				requestImpl.setParams(buildRequestParams());
			}else{
				requestImpl.setMethod(MethodEnum.POST.getMethod());
				// 设置请求体
				requestImpl.setBodyHandler(buildBodyHandler());
			}	
			
			return requestImpl;
		}

	}
	
	/**
	 * 创建URL.
	 * 
	 * @return url 如果API配置的URL语法错误,则返回null
	 */
	protected URL buildURL() {
		String str = buildUrlString();
		URL url = null;
		
		// A blank string skips URL parsing and yields null.
		if ((StringUtils.isBlank(str))) {
			return url;
		} else {
			try {
				url = new URL(str);
			} catch (MalformedURLException e) {
				MsSdkLog.e(TAG, "buildURL error.", e);
			} catch(Exception ex){
				MsSdkLog.e(TAG, "buildURL error.", ex);
			}

			return url;
		}

	}
	
	/**
	 * 通過api請求參數和配置,創建url地址
	 * 
	 * @return url地址
	 */
	protected String buildUrlString() {
		if(request ==null){
			return "";
		}else{
			
			String  apiName = this.getApiName();
			// The name is checked after placeholder replacement, so a name that becomes blank also
			// yields "".
			if(StringUtils.isBlank(apiName)){
				return "";
			}
			
			StringBuilder urlBui = new StringBuilder();

			// 协议
			urlBui.append(requestProp.getProtocol().getProtocol());

			// 域名和端口
			urlBui.append(ApiSDK.getDefaultBaseUrl(
					SDKConfig.getInstance().getGlobalEnvMode()));

			// 业务路径
			if(!apiName.startsWith("/")){
				urlBui.append("/");
			}
			
			urlBui.append(apiName);
			
			if(!apiName.endsWith("/")){
				urlBui.append("/");
			}

			// Ending the builder with '?' tells buildReqParamsInUrl not to prefix the first
			// parameter with '&'.
			urlBui.append("?");


			// http参数
			buildReqParamsInUrl(urlBui);
			
			return urlBui.toString();
		}
		
	}
	
	/**
	 * 取得ApiName,取代ApiName中的${}内容
	 * @return 替换後的ApiName
	 */
	protected String getApiName(){
		String apiName = this.request.apiInfo
				.getApiName();
		
		String[] replaces = this.request.apiInfo.getReplaceValues();
		if (replaces == null || replaces.length == 0) {
			// 如果没有需要替换的元素,则原样返回
		} else {
			if(!StringUtils.isBlank(apiName))
			{
				// Each value fills the first remaining "${}": "item/${}/sku/${}" with ["12","34"]
				// becomes "item/12/sku/34". quoteReplacement keeps '$' and '\' in a value literal,
				// extra values change nothing, and with fewer values the later "${}" stay as they
				// are.
				for(int i=0;i<replaces.length;i++)
				{
					// 依次替换第一个匹配到的参数
					apiName = apiName.replaceFirst(
							"\\$\\{\\}", Matcher.quoteReplacement(replaces[i]));
				}
			}
		}
		
		return apiName;
	}
	
	/**
	 * url参数构造
	 * @param urlBui urlbuilder
	 * 在url上拼接参数
	 */
	protected void buildReqParamsInUrl(StringBuilder urlBui){

		
		// 在url上带上请求method
		char lc = urlBui.charAt(urlBui.length()-1);
		
		// The separator is added only when the URL does not already end with '?'.
		if(lc != "?".charAt(0)){
			urlBui.append("&");
		}
		
		// The query becomes "_method=<m>&<version key>=<version>&p-apiv=<api
		// version>&p-rtType=json_orig_result", with "&p-debug=true" added below outside ONLINE
		// mode.
		urlBui	.append("_method").append("=").append(request.apiInfo.getRequestMethod().getMethod());
		
		// 在URL中带上协议版本
		urlBui	.append("&").append(ApiProtocolVersionPReader.getInstance().getKey()).append("=").append(ApiProtocolVersionPReader.getInstance().getValue());
		
		// API version
		urlBui.append("&")
		.append("p-apiv").append("=")
		.append(request.apiInfo
				.getApiVersion());

		// 返回數據類型
		urlBui.append("&")
		.append("p-rtType")
		.append("=").append("json_orig_result");

		
		// 非正式环境提交debug=true
		if(!EnvModeEnum.ONLINE.equals(SDKConfig.getInstance().getGlobalEnvMode()) ){
			urlBui	.append("&").append("p-debug").append("=").append("true");
		}
	}

	/**
	 * 协议拼装.
	 * <p>
	 * 参数名一律要求小写.
	 * 
	 * @return 请求headers
	 */
	protected Map<String, String> buildRequestHeaders() {
		// The order of the next two calls matters: protocol headers are written second and
		// overwrite business headers with the same key.
		Map<String, String> headers = new HashMap<String, String>();

		// 业务参数headers
		this.setBizHeaders(headers);

		// 协议本身字段,覆盖同key的业务参数header
		this.setProtocolParamHeaders(headers);
		
		if (MethodEnum.GET.equals(this.request.apiInfo.getRequestMethod())) {
			headers.put("content-type", "text/html");
		}else{
			headers.put("content-type", "text/html");
		}
		
		// The charset header repeats the request charset that buildRequest also sets on the
		// request.
		headers.put("charset", requestProp.getReqCharset());
		
		return headers;
	}
	
	/**
	 * 设置业务参数headers
	 * @param headers headers
	 */
	private void setBizHeaders(Map<String, String> headers){
		//业务参数headers
		if(this.requestProp!=null){
			Map<String,String> bizHeaders = this.requestProp.getHeaders();
			if(bizHeaders!=null&&!bizHeaders.isEmpty()){
				Iterator<Map.Entry<String, String>> iterator = bizHeaders.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, String> entry = iterator.next();
					// Entries are skipped when the key is null, when ProtocolUtil reserves the key
					// for protocol parameters, or when the value is null.
					if(!isExcludeHeader(entry.getKey()) && entry.getValue() != null)
					headers.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}
	/**
	 * 是否排除的header
	 * @param key key
	 * @return boolean key为null或属于协议参数时排除该header
	 */
	private boolean isExcludeHeader(String key){
		return key == null || ProtocolUtil.containKey(key);
	}
	
	
	
	/**
	 * 设置协议参数headers
	 * @param headers headers
	 * @return Map<String, String> headers
	 */
	private Map<String, String> setProtocolParamHeaders(Map<String, String> headers){
		// protocolBuilder must be non-null here, because this is reached only through buildRequest
		// after a URL was built.
		List<ParamReader> readers = protocolBuilder.buildProtocolParams();
		if(readers == null || readers.isEmpty()){
			// An empty reader list returns at once, so p-dw, p-dh, p-apiv and p-debug are not
			// added to the headers in that case.
			return headers;
		}
		
		for(ParamReader reader : readers){
			MsSdkLog.d(TAG,reader.getKey() + "=" + reader.getValue());
			if(reader.getValue() != null)
			headers.put(reader.getKey(), reader.getValue());
		}
		
		// The screen size headers are sent only when both dimensions are positive; for example,
		// 1080 by 0 sends neither.
		if(this.requestProp.getDisplayWidth()>0 && this.requestProp.getDisplayHeight()>0){
			// 屏幕大小headers
			headers.put("p-dw", String.valueOf(this.requestProp.getDisplayWidth()));
			headers.put("p-dh", String.valueOf(this.requestProp.getDisplayHeight()));
		}
		
		// API版本,每次请求时候走header传输
		headers.put("p-apiv", this.request.apiInfo.getApiVersion());

		// 非正式环境提交debug=true
		if(!EnvModeEnum.ONLINE.equals(SDKConfig.getInstance().getGlobalEnvMode())){
			// This matches the p-debug query parameter added in buildReqParamsInUrl, so non-ONLINE
			// requests carry the flag in both places.
			headers.put("p-debug", "true");
		}
		
		return headers;
		
	}
	
	/**
	 * 将api配置的请求参数,轉換爲網路通道的參數.
	 * 
	 * @return the request params
	 */
	protected Map<String, String> buildRequestParams() {

		Map<String, String> params ;
		
		// If the request or its dataParams is null, GET is sent with an empty parameter map.
		if(this.request!=null && this.request.dataParams!=null){
			params = this.request.dataParams;
		}else{
			params = new HashMap<String,String>();
		}

		return params;
	}

	/**
	 * 獲取body内容描寫器
	 * @return IBodyHandler  body内容描寫器
	 */
	protected IBodyHandler buildBodyHandler() {
		// The POST body is request.data encoded with the request charset, the same charset given
		// to the request and its headers.
		byte[] bytes = NetConvert.getParamByteDataByString(request.data,
				requestProp.getReqCharset());

		return new DefaultBodyHandlerImpl(bytes);
	}
 

}
