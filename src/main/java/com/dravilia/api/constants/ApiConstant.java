/*
 * Holds the shared URL separators, parameter key names, charset and per-environment host names for
 * the API layer, and the fixed network mode that ApiProxy.asyncRequest switches on. The host
 * fields are not final and can be reassigned at runtime; all the others are final.
 */
package com.dravilia.api.constants;

public class ApiConstant {
    public static final String URL_PARAM_SEPARATOR = "?";
    public static final String URL_PARAM_CONNECTOR = "&";
    public static final String URL_PATH_SEPARATOR = "/";

    public static final String P_KEY_API_NAME = "API_NAME";
    public static final String P_KEY_API_VERSION = "API_VERSION";
    public static final String P_KEY_BIZ_MODULE = "BIZ_MODULE";
    public static final String P_KEY_BIZ_NAME = "BIZ_NAME";
    public static final String P_KEY_ORIGINALJSON = "ORIGINALJSON";
    public static final String P_KEY_NEED_LOGIN = "NEED_LOGIN";
    public static final String P_KEY_NEED_SESSION = "NEED_SESSION";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String DEFAULT_CHARSET = CHARSET_UTF8;

    /**
     * Host names only, with no scheme or path; there is one for each of the online, prepare and
     * test environments named in EnvModeEnum.
     */
    public static String BASE_URL_ENV_ONLINE = "api.service.example";
    public static String BASE_URL_ENV_PREPARE = "pre-api.service.example";
    public static String BASE_URL_ENV_TEST = "test-api.service.example";

    public static String BASE_UPLOAD_URL_ENV_ONLINE = "api.service.example";
    public static String BASE_UPLOAD_URL_ENV_PREPARE = "pre-api.service.example";
    public static String BASE_UPLOAD_URL_ENV_TEST = "test-api.service.example";
    public static final String P_KEY_SERIAL_VERSION_UID = "serialVersionUID";

    /**
     * Final, so the mode can only change when this value is edited.
     */
    public static final NetworkModeEnum NETWORK_MODE = NetworkModeEnum.UFAN_NETWORK;
}
