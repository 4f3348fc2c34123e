/*
 * Turns network-layer results into ApiResponse objects and interprets response headers and status
 * codes. parseNetworkResponse copies status, headers and body into an ApiResponse and assigns a
 * return code through handleHeaders. handleDegradeStrategy maps HTTP statuses to SDK error codes,
 * locking the API through ApiLockHelper on throttling statuses and launching a redirect intent for
 * 41x statuses. The other helpers copy header maps, read the body length and message headers,
 * URL-decode header values, and join progress slices into one byte array.
 */
package com.dravilia.api.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravilia.api.constants.ErrorConstant;
import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.global.SDKConfig;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.NetworkEvent;
import com.dravilia.net.channel.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResponseHelper {

    private static final String TAG = "ApiSDK.ResponseHelper";
    private static final String CHARSET_UTF8 = "utf-8";

    public static Map<String, List<String>> cloneHeaderMap(Map<String, List<String>> header) {
        // Returns null for a null map; otherwise returns a new map with fresh value lists, leaving
        // out keys whose list is null or empty.
        Map<String, List<String>> cloneMap = null;
        if (header == null) {
        } else {
            cloneMap = new HashMap<String, List<String>>();
            Set<Map.Entry<String, List<String>>> entrySet = header.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                List<String> value = entry.getValue();
                if (value != null && !value.isEmpty()) {
                    List<String> cloneValue = new ArrayList<String>();
                    cloneValue.addAll(value);
                    cloneMap.put(entry.getKey(), cloneValue);
                }
            }
        }
        return cloneMap;
    }

    public static int parseResponseLength(Map<String, List<String>> header) {
        int resLength = 0;
        if (header != null) {
            // Takes the first non-blank of content-length, p-bin-length and Mres-length, checked
            // in that order. It returns 0 when none is present or the value isn't an int; for
            // example, "12a" logs an error and yields 0.
            String headLength = HeaderHandlerUtil.getSingleHeaderFieldByKey(header, "content-length");
            if (StringUtils.isBlank(headLength)) {
                headLength = HeaderHandlerUtil.getSingleHeaderFieldByKey(header, "p-bin-length");
                if (StringUtils.isBlank(headLength)) {
                    headLength = HeaderHandlerUtil.getSingleHeaderFieldByKey(header, "Mres-length");
                }
            }
            if (StringUtils.isNotBlank(headLength)) {
                try {
                    resLength = Integer.parseInt(headLength);
                } catch (Exception e) {
                    MsSdkLog.e(TAG, "parse Response HeaderField ResLength error ");
                }
            }
        }
        return resLength;
    }

    public static ApiResponse parseNetworkResponse(Response response, ApiInfo apiInfo) {

        // The ApiResponse is created up front so that a null network response still returns an
        // object, marked with the network error code.
        ApiResponse apiResponse = new ApiResponse(apiInfo);

        do {
            if (response == null) {
                MsSdkLog.e(TAG, "network response is invalid");
                apiResponse.setRtCode(ErrorConstant.ERR_CODE_NETWORK_ERROR);
                break;
            }

            int statusCode = response.getResponseCode();
            apiResponse.setResponseCode(statusCode);

            Map<String, List<String>> headerFields = response.getResponseHeads();
            apiResponse.setHeaderFields(headerFields);
            int rtCode = handleHeaders(statusCode, headerFields, apiInfo);
            apiResponse.setRtCode(rtCode);

            apiResponse.setBytedata(response.getBytedata());

            // The body is decoded to a String with the platform default charset only when logging
            // is on, which avoids the copy otherwise.
            if (MsSdkLog.isPrintLog()) {
                MsSdkLog.d(TAG,
                        "[parseNetworkResponse] ApiResponse.byteData=" + (apiResponse.getBytedata() == null ? "" : new String(apiResponse.getBytedata())));
            }

        } while (false);

        return apiResponse;
    }

    /**
     * Returns ERR_CODE_NETWORK_ERROR for any negative status and 0 otherwise; the headers and
     * apiInfo do not change the result.
     */
    public static int handleHeaders(int statusCode, Map<String, List<String>> headerFields, ApiInfo apiInfo) {
        int ret = 0;

        if (statusCode < 0) {
            MsSdkLog.w(TAG, "network responseCode is invalid.");
            ret = ErrorConstant.ERR_CODE_NETWORK_ERROR;
        }

        return ret;
    }

    public static int parseRtCodeByHeader(Map<String, List<String>> headerFields) {
        int ret = 0;
        // A null header map counts as a network error, while any non-null map, even an empty one,
        // yields 0.
        if (headerFields == null) {
            ret = ErrorConstant.ERR_CODE_NETWORK_ERROR;
        }

        return ret;
    }

    public static int handleDegradeStrategy(int statusCode, Map<String, List<String>> headers, ApiInfo apiInfo) {
        int rtCode = 0;

        // Cases are checked in order. 304 and every other status from 200 to 399 return 0. 420,
        // 499 and 599 lock the API and return the locked code. 410 to 419 trigger redirect
        // handling. Any other status, for example 404 or 500, becomes the network error code.
        do {
            if (statusCode == 304) {
                break;
            }

            if (statusCode >= 200 && statusCode < 400) {
                break;
            }

            if (statusCode == 420 || statusCode == 499 || statusCode == 599) {
                // If apiInfo lacks a name or version the key is null and lock ignores it, but the
                // locked code is still returned.
                String apiCacheKey = ApiLockHelper.getApiLockKey(apiInfo);
                //限流
                ApiLockHelper.lock(apiCacheKey, System.currentTimeMillis());
                rtCode = ErrorConstant.ERR_CODE_API_LOCKED_IN_10_SECONDS;
                break;
            } else if (statusCode >= 410 && statusCode <= 419) {
                handleAntiAttack(headers);
                rtCode = ErrorConstant.ERR_CODE_API_41X_ANTI_ATTACK;
                break;
            }

            rtCode = ErrorConstant.ERR_CODE_NETWORK_ERROR;

        } while (false);

        return rtCode;
    }

    public static void handleAntiAttack(Map<String, List<String>> headers) {
        // Only a non-blank location header leads to an activity launch.
        String location = HeaderHandlerUtil.getSingleHeaderFieldByKey(headers, "location");

        if (StringUtils.isNotBlank(location)) {
            sendRedirectIntent(location);
        }
    }

    private static void sendRedirectIntent(String location) {

        try {
            Context applicationContext = SDKConfig.getInstance().getGlobalContext().getApplicationContext();

            Intent intent = new Intent();
            // Restricting the intent to this app's package means only this app's activities that
            // match the location URI can resolve it.
            intent.setPackage(applicationContext.getPackageName());
            intent.setData(Uri.parse(location));
            // Started from the application context, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        } catch (Throwable t) {
            // Any failure, such as no matching activity or a missing global context, is logged and
            // swallowed so response handling continues.
            MsSdkLog.e(TAG, "[sendRedirectIntent] send intent error when 41X antiattack.", t);
        }
    }

    @SuppressWarnings("unused")
    private static void computeTimeOffset(ApiResponse apiResponse) {
        if (apiResponse == null || apiResponse.getBytedata() == null) {
            return;
        }
        // If the body's JSON has a non-blank systime field, it is read as seconds and compared
        // with the device clock, also in seconds.
        String responseData = new String(apiResponse.getBytedata());
        JSONObject jsonObject = JSON.parseObject(responseData);
        try {
            String systime = jsonObject.getString("systime");
            if (StringUtils.isNotBlank(systime)) {
                long serverTime = Long.parseLong(systime);
                long timeOffset = serverTime - System.currentTimeMillis() / 1000;
            }
        } catch (Exception e) {
            MsSdkLog.e(TAG, "parse systime from mtop response data error", e);
        }

    }

    /**
     * Concatenates slice bodies in the map's iteration order into an array of the given length,
     * skipping null events and null bodies. A slice that would run past length is skipped while
     * later ones may still fit: with length 10 and slices of 6, 6 and 4 bytes, the first and third
     * are copied. Unfilled trailing bytes stay zero, and a null or empty map returns null.
     */
    public static byte[] handleSliceData(Map<Integer, NetworkEvent.ProgressEvent> map, int length) {
        byte[] datas = null;

        do {
            if (map == null || map.isEmpty()) {
                break;
            }

            datas = new byte[length];
            int destPos = 0;

            Iterator<Map.Entry<Integer, NetworkEvent.ProgressEvent>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, NetworkEvent.ProgressEvent> entry = iterator.next();

                if (entry.getValue() == null) {
                    continue;
                }

                byte[] slice = entry.getValue().getBytedata();

                if (slice == null) {
                    continue;
                }

                if (slice.length + destPos <= length) {
                    System.arraycopy(slice, 0, datas, destPos, slice.length);
                    destPos += slice.length;
                }

            }

        } while (false);

        return datas;
    }

    /**
     * 解析网络请求返回的值,RT.
     * 
     * @param headers
     * @return
     * 
     *         String
     */
    public static String getRtMsgByHeader(Map<String, List<String>> headers) {
        return HeaderHandlerUtil.getSingleHeaderFieldByKey(headers, "p-rtmsg");
    }

    /**
     * Returns the p-debugmsg header value as found, without URL-decoding it.
     */
    public static String getRtDebugMsgByHeader(Map<String, List<String>> headers) {
        return HeaderHandlerUtil.getSingleHeaderFieldByKey(headers, "p-debugmsg");
    }

    /**
     * Blank values, and values whose charset is unsupported, come back unchanged. Other values
     * have percent-escapes and '+' decoded as UTF-8, so "a%20b+c" becomes "a b c".
     */
    public static String decodeHeadField(String value) {
        String data = value;
        if (StringUtils.isNotBlank(value)) {
            try {
                data = URLDecoder.decode(value, CHARSET_UTF8);
            } catch (UnsupportedEncodingException e) {
                MsSdkLog.w(TAG, " Decode head field value failed. value=" + value, e);
            }
        }
        return data;
    }
}
