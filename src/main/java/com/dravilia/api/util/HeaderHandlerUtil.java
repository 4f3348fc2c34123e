/*
 * Reads one header value from a map whose key case may differ from the requested name.
 */
package com.dravilia.api.util;

import java.util.List;
import java.util.Map;

/**
 * 响应头读取，key不区分大小写
 */
public class HeaderHandlerUtil {

    /**
     * 取响应头key的第一个值，没有时返回null
     */
    public static String getSingleHeaderFieldByKey(Map<String, List<String>> headers, String key) {
        if (headers == null || key == null) {
            return null;
        }
        // Every entry is scanned because Map lookup is case-sensitive. A matching entry with a
        // null or empty list is passed over and the scan continues.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                List<String> values = entry.getValue();
                if (values != null && !values.isEmpty()) {
                    return values.get(0);
                }
            }
        }
        return null;
    }
}
