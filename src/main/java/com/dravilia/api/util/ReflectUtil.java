/*
 * Turns a business object into a flat String-to-String parameter map. Map entries, or declared
 * fields up the class chain, all pass through putParam. putParam drops null values and reserved
 * keys, writes simple values as text and writes anything else as fastjson JSON. parseUrlParams
 * uses this to fill an ApiRequest's dataParams from its dataMap.
 */
package com.dravilia.api.util;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.constants.ApiConstant;
import com.dravilia.api.entity.ApiRequest;
import com.dravilia.common.util.log.MsSdkLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 将业务对象(Map或POJO)转换为字符串参数Map
 */
public class ReflectUtil {

    private static final String TAG = "ApiSDK.ReflectUtil";

    /** 不作为业务参数的key */
    private static final Set<String> EXCLUDE_FIELDS = new HashSet<String>(Arrays.asList(
            ApiConstant.P_KEY_API_NAME, ApiConstant.P_KEY_API_VERSION, ApiConstant.P_KEY_BIZ_MODULE,
            ApiConstant.P_KEY_BIZ_NAME, ApiConstant.P_KEY_ORIGINALJSON, ApiConstant.P_KEY_NEED_LOGIN,
            ApiConstant.P_KEY_NEED_SESSION, ApiConstant.P_KEY_SERIAL_VERSION_UID));

    /**
     * 未设置URL参数时，由表单参数生成
     */
    public static void parseUrlParams(ApiRequest request) {
        // Only a null dataParams is replaced; an empty map counts as set. A null dataMap yields an
        // empty map.
        if (request != null && request.dataParams == null) {
            request.dataParams = parseDataParams(request.dataMap);
        }
    }

    /**
     * Map或POJO转为字符串Map，null值与排除的key不放入
     */
    public static Map<String, String> parseDataParams(Object bizData) {
        Map<String, String> params = new HashMap<String, String>();
        if (bizData == null) {
            return params;
        }
        if (bizData instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) bizData).entrySet()) {
                // Null keys are skipped. Other keys become text through String.valueOf, so Integer
                // key 7 is stored as "7".
                if (entry.getKey() != null) {
                    putParam(params, String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            return params;
        }
        for (Class<?> clazz = bizData.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Subclass fields are read first, so a same-named superclass field is skipped once
                // the subclass value has been stored. Synthetic fields, such as an inner class's
                // outer reference, are ignored.
                if (params.containsKey(field.getName()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    putParam(params, field.getName(), field.get(bizData));
                } catch (Exception e) {
                    MsSdkLog.e(TAG, "read field " + field.getName() + " failed.", e);
                }
            }
        }
        return params;
    }

    /**
     * 是否为排除的key
     */
    public static boolean excludeField(String key) {
        return key == null || EXCLUDE_FIELDS.contains(key);
    }

    /** 简单类型直接转字符串，其余转为JSON */
    private static void putParam(Map<String, String> params, String key, Object value) {
        if (value == null || excludeField(key)) {
            return;
        }
        // For example, Boolean true gives "true", an enum gives its toString, and a List of 1 and
        // 2 gives "[1,2]".
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            params.put(key, String.valueOf(value));
        } else {
            params.put(key, JSON.toJSONString(value));
        }
    }
}
