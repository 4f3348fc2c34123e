/*
 * Builds the protocol parameter readers for one ApiRequest and checks that the request carries its
 * required protocol fields. buildProtocolParams returns a fixed ordered list of reader singletons.
 * validate walks the request, its api info and the request properties, and reports the first
 * missing field as a failure code and message.
 */
package com.dravilia.api.protocol.builder;

import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiRequestProp;
import com.dravilia.api.protocol.ValidateResult;
import com.dravilia.api.protocol.reader.ApiProtocolVersionPReader;
import com.dravilia.api.protocol.reader.ApiSdkVersionPReader;
import com.dravilia.api.protocol.reader.AppVersionPReader;
import com.dravilia.api.protocol.reader.DeviceIdPReader;
import com.dravilia.api.protocol.reader.ImeiPReader;
import com.dravilia.api.protocol.reader.ImsiPReader;
import com.dravilia.api.protocol.reader.LocationLatPReader;
import com.dravilia.api.protocol.reader.LocationLngPReader;
import com.dravilia.api.protocol.reader.NetTypePReader;
import com.dravilia.api.protocol.reader.ParamReader;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ProtocolParamBuilder
 */
public class ProtocolParamBuilderImpl implements ProtocolParamBuilder{
	private static final String TAG = "ApiSDK.ProtocolParamBuilderImpl";

	/**
	 * May be null; validate reports that case, not the constructor.
	 */
	protected ApiRequest request = null;
	protected ApiRequestProp requestProp = null;

	/**
	 * A null ApiRequestProp is replaced by a new default one, so the no-argument validate never
	 * fails on ApiRequestProp.
	 */
	public ProtocolParamBuilderImpl(ApiRequest apiRequest, ApiRequestProp apiRequestProp) {
		this.request = apiRequest;
		if(apiRequestProp != null){
			this.requestProp = apiRequestProp;
		}else{
			this.requestProp = new ApiRequestProp();
		}
	}

	@Override
	public ApiRequest getApiRequest() {
		return request;
	}

	@Override
	public ApiRequestProp getApiRequestProp() {
		return requestProp;
	}

	@Override
	public List<ParamReader> buildProtocolParams() {
		List<ParamReader> paramReaders = new ArrayList<ParamReader>();

		//App版本
		paramReaders.add(AppVersionPReader.getInstance());
		//协议版本
		paramReaders.add(ApiProtocolVersionPReader.getInstance());
		//SDK版本
		paramReaders.add(ApiSdkVersionPReader.getInstance());

		//手机设备ID
		paramReaders.add(DeviceIdPReader.getInstance());
		//手机设备IMEI
		paramReaders.add(ImeiPReader.getInstance());
		//手机设备IMSI
		paramReaders.add(ImsiPReader.getInstance());
		//经度
		paramReaders.add(LocationLngPReader.getInstance());
		//纬度
		paramReaders.add(LocationLatPReader.getInstance());
		//当前网络类型
		paramReaders.add(NetTypePReader.getInstance());

		return paramReaders;
	}

	@Override
	public ValidateResult validate() {
		// Checks the request and properties held by this builder.
		return validate(request, requestProp);
	}

	/**
	 * Checks run in a fixed order and only the first missing field is reported. For example, an
	 * api info with a blank apiName and a null requestMethod gives "... - apiName". Each failure
	 * sets the missing-proto-param code and is logged at info level.
	 */
	public ValidateResult validate(ApiRequest apiRequest, ApiRequestProp apiRequestprop){
		ValidateResult result = new ValidateResult();

		if(apiRequest == null){
			int rtcode = ErrorConstant.ERR_CODE_MISS_PROTO_PARAM;
			String rtMsg = "ANDROID_SYS_MISS_PROTO_PARAM: 缺少协议参数";
			String name = "ApiRequest";

			result.setRtCode(rtcode);
			result.setRtMsg(rtMsg + " - " + name);

			new MsSdkLog(TAG).append("[").append(rtcode).append("]").append(" - ").append(rtMsg).append(" - ").append(name).i();
		}else if(apiRequest.apiInfo == null){
			int rtcode = ErrorConstant.ERR_CODE_MISS_PROTO_PARAM;
			String rtMsg = "ANDROID_SYS_MISS_PROTO_PARAM: 缺少协议参数";
			String name = "ApiInfo";

			result.setRtCode(rtcode);
			result.setRtMsg(rtMsg + " - " + name);

			new MsSdkLog(TAG).append("[").append(rtcode).append("]").append(" - ").append(rtMsg).append(" - ").append(name).i();
		}else if(StringUtils.isBlank(apiRequest.apiInfo.getApiName())){
			int rtcode = ErrorConstant.ERR_CODE_MISS_PROTO_PARAM;
			String rtMsg = "ANDROID_SYS_MISS_PROTO_PARAM: 缺少协议参数";
			String name = "apiName";

			result.setRtCode(rtcode);
			result.setRtMsg(rtMsg + " - " + name);

			new MsSdkLog(TAG).append("[").append(rtcode).append("]").append(" - ").append(rtMsg).append(" - ").append(name).i();

		}else if(StringUtils.isBlank(apiRequest.apiInfo.getApiVersion())){
			int rtcode = ErrorConstant.ERR_CODE_MISS_PROTO_PARAM;
			String rtMsg = "ANDROID_SYS_MISS_PROTO_PARAM: 缺少协议参数";
			String name = "apiVersion";

			result.setRtCode(rtcode);
			result.setRtMsg(rtMsg + " - " + name);

			new MsSdkLog(TAG).append("[").append(rtcode).append("]").append(" - ").append(rtMsg).append(" - ").append(name).i();
		}else if(apiRequest.apiInfo.getRequestMethod() == null){
			int rtcode = ErrorConstant.ERR_CODE_MISS_PROTO_PARAM;
			String rtMsg = "ANDROID_SYS_MISS_PROTO_PARAM: 缺少协议参数";
			String name = "requestMethod";

			result.setRtCode(rtcode);
			result.setRtMsg(rtMsg + " - " + name);

			new MsSdkLog(TAG).append("[").append(rtcode).append("]").append(" - ").append(rtMsg).append(" - ").append(name).i();
		}else if(apiRequestprop == null){
			int rtcode = ErrorConstant.ERR_CODE_MISS_PROTO_PARAM;
			String rtMsg = "ANDROID_SYS_MISS_PROTO_PARAM: 缺少协议参数";
			String name = "ApiRequestProp";

			result.setRtCode(rtcode);
			result.setRtMsg(rtMsg + " - " + name);

			new MsSdkLog(TAG).append("[").append(rtcode).append("]").append(" - ").append(rtMsg).append(" - ").append(name).i();
		}else{
			// The success code is set only when all six checks pass; no message is set in that
			// case.
			result.setRtCode(ErrorConstant.ERR_CODE_SUCCESS);
		}
		return result;
	}
}
