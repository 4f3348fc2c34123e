/*
 * Contract for one request: it exposes the ApiRequest and its properties, produces the protocol
 * parameters as key/value readers, and checks the request and parameters into a ValidateResult.
 */
package com.dravilia.api.protocol.builder;

import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiRequestProp;
import com.dravilia.api.protocol.ValidateResult;
import com.dravilia.api.protocol.reader.ParamReader;

import java.util.List;

/**
 * 协议参数builder
 */
public interface ProtocolParamBuilder {

	ApiRequest getApiRequest();

	ApiRequestProp getApiRequestProp();

	/**
	 * 本次请求需要的协议参数
	 */
	List<ParamReader> buildProtocolParams();

	/**
	 * 校验请求与协议参数
	 */
	ValidateResult validate();
}
