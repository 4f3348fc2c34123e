/*
 * Tells whether a string is null, empty or only whitespace; isNotBlank is the plain negation of
 * isBlank.
 */
package com.dravilia.common.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符时为true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
