/*
 * Static factory for the network layer; its private constructor prevents instances. It builds an
 * HttpNetwork for a context, builds a DefaultRequestImpl from a URL with optional headers and
 * parameters, and builds a request body from a parameter map.
 */
package com.dravilia.net.channel;

import android.content.Context;

import com.dravilia.net.entity.DefaultBodyHandlerImpl;
import com.dravilia.net.entity.DefaultRequestImpl;
import com.dravilia.net.http.HttpNetwork;
import com.dravilia.net.util.NetConvert;

import java.net.URL;
import java.util.Map;

public class NetworkHelper {
	
	private NetworkHelper(){}
			
	public static Network getHttpNetwork(Context context){
		return new HttpNetwork(context);
	}

	public static Request getRequestInstance(URL url) {
		return new DefaultRequestImpl(url);
	}
	
	public static Request getRequestInstance(URL url,Map<String, String> reqHeaders,Map<String, String> paramsMap) {
		return new DefaultRequestImpl(url, reqHeaders,paramsMap);
	}
	
	/**
	 * Returns null when paramsMap is null or empty, so a caller must treat null as "no body".
	 * Otherwise NetConvert encodes the parameters with charSet into the bytes that the handler
	 * wraps.
	 */
	public static IBodyHandler getBodyHandler(Map<String, String> paramsMap, String charSet) {
		// 构建body
		IBodyHandler bodyHandler = null;
		if (paramsMap != null && ! paramsMap.isEmpty()) {
			byte[] reqbody = NetConvert.getParamByteDataByMap(paramsMap, charSet);
			bodyHandler = new DefaultBodyHandlerImpl(reqbody);
		}
		return bodyHandler;
	}
}
