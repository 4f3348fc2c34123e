/*
 * Converts between SDK request and response objects and JSON text using fastjson. Outgoing
 * business data becomes an ApiRequest that carries a JSON string plus a parameter map chosen by
 * request method. Incoming response bytes are decoded as UTF-8 and, depending on the response
 * type, parsed into the requested class, parsed into a list of it, or kept as raw text. Failures
 * in serialization, parsing or encryption are logged and come back as null or default values
 * instead of exceptions.
 */
package com.dravilia.api.util;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.security.exception.SecurityEncryptException;
import com.dravilia.security.util.EncryptHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApiConvert {

    private static final String TAG = "ApiSDK.ApiConvert";

    /**
     * convert Api Function to Network Request
     */
    public static ApiRequest inputDoToApiRequest(ApiInfo apiInfo, Object bizData) {
        ApiRequest ret = null;

        // The do/while(false) block lets each early check break straight to the single return at
        // the end.
        do {
            if (apiInfo == null) {
                break;
            }
            ret = new ApiRequest();
            ret.apiInfo = apiInfo;

            // With no business data the request still carries an empty JSON object, and neither
            // parameter map is filled.
            if (bizData == null) {
                ret.data = "{}";
                break;
            }

            try {
                ret.data = JSON.toJSONString(bizData);
                MsSdkLog.d(TAG, ret.data);
                // The same ReflectUtil parse of bizData goes into dataParams for GET requests and
                // into dataMap for every other method.
                if (MethodEnum.GET.equals(apiInfo.getRequestMethod())) {
                    ret.dataParams = ReflectUtil.parseDataParams(bizData);
                } else {
                    ret.dataMap = ReflectUtil.parseDataParams(bizData);
                }

            } catch (Throwable t) {
                // A throw here still returns the request with whatever fields were set before it,
                // so data may be set while both maps stay unset.
                MsSdkLog.e(TAG, "Parsing object to json string failed.", t);
            }

        } while (false);

        return ret;
    }

    /**
     * convert data map to JSON string, excluded fields removed
     */
    public static String convertMapToDataStr(Map<String, String> bizData) {

        // Null or empty input skips the filtering and serializes the empty copy, which also yields
        // an empty JSON object.
        String ret = "{}";

        // Excluded keys are removed from this copy, so the caller's map is never modified.
        Map<String, String> dataStr = new HashMap<String, String>();
        if (bizData != null && !bizData.isEmpty()) {
            dataStr.putAll(bizData);

            Iterator<Map.Entry<String, String>> iterator = dataStr.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> dataEntry = iterator.next();
                String dataKey = dataEntry.getKey();
                // Keys flagged by ReflectUtil.excludeField are dropped through the iterator, which
                // avoids a ConcurrentModificationException while walking the entry set.
                if (ReflectUtil.excludeField(dataKey)) {
                    iterator.remove();
                }
            }
        }
        try {
            ret = JSON.toJSONString(dataStr);
        } catch (Throwable t) {
            MsSdkLog.e(TAG, "Parsing object to json string failed.", t);
        }
        return ret;
    }

    /**
     * JSON convert to output Do
     */
    public static Object jsonToOutputDO(byte[] jsonData, ResponseTypeEnum responseType, Class<?> outClass) {
        Object ret = null;

        do {
            if (outClass == null || jsonData == null || jsonData.length == 0) {
                MsSdkLog.e(TAG, "outClass is null or jsonData is blank.");
                break;
            }

            try {
                // Bytes are decoded as UTF-8 and then handed to the String overload, which decides
                // how to parse them.
                String jsonStr = new String(jsonData, "UTF-8");
                ret = jsonToOutputDO(jsonStr, responseType, outClass);
            } catch (Throwable t) {
                MsSdkLog.e(TAG, "[jsonToOutputDO]invoke JSON.parseObject error.", t);
            }

        } while (false);

        return ret;
    }

    /**
     * JSON convert to output Do
     */
    public static Object jsonToOutputDO(String jsonData, ResponseTypeEnum responseType, Class<?> outClass) {
        Object ret = null;

        do {
            if (outClass == null || jsonData == null || jsonData.length() == 0) {
                MsSdkLog.e(TAG, "outClass is null or jsonData is blank.");
                break;
            }

            try {
                // Only a non-null JSON response type is parsed: array types give a List of
                // outClass through parseArray, and other JSON types give a single instance. A null
                // or non-JSON type returns the text itself, so a plain-text body comes back as a
                // String.
                if (responseType != null && responseType.isJson()) {
                    if (responseType.isArray()) {
                        ret = JSON.parseArray(jsonData, outClass);
                    } else {
                        ret = JSON.parseObject(jsonData, outClass);
                    }
                } else {
                    ret = jsonData;
                }
            } catch (Throwable t) {
                MsSdkLog.e(TAG, "[jsonToOutputDO]invoke JSON.parseObject error.", t);
            }

        } while (false);

        return ret;
    }

    /**
     * Api Response convert to out DO
     */
    public static Object ApiResponseToOutputDO(ApiResponse response, Class<?> outClass) {
        Object ret = null;

        do {
            if (outClass == null || response == null) {
                MsSdkLog.e(TAG, "outClass is null or response is null");
                break;
            }
            // The response type comes from the attached ApiInfo; without one it stays null, and
            // the body is then returned as a raw String.
            ResponseTypeEnum responseType = null;
            if (response.getApiInfo() != null) {
                responseType = response.getApiInfo().getResponseType();
            }

            ret = jsonToOutputDO(response.getBytedata(), responseType, outClass);

        } while (false);

        return ret;
    }

    /**
     * Encrypts the request string with the EncryptHelper bound to the SDK's global context and
     * returns null if a SecurityEncryptException is thrown; requestParams must be non-null because
     * its length is read first.
     */
    public static String encrypt(String requestParams) {

        MsSdkLog.d(TAG, requestParams.length() + "|" + requestParams);
        String encryptData = null;

        try {
            EncryptHelper helper = EncryptHelper.instance(SDKConfig.getInstance().getGlobalContext());
            encryptData = helper.encrypt(requestParams);
        } catch (SecurityEncryptException e) {
            MsSdkLog.e(TAG, "加密请求数据失败。", e);
        }
        MsSdkLog.d(TAG, "encryptData=" + encryptData);

        return encryptData;
    }
}
