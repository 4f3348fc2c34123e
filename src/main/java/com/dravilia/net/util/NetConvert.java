/*
 * Turns header and parameter maps into request-ready forms: a list of Apache BasicHeader objects,
 * a URL-encoded key=value&key=value string, and that string's bytes. getParamByteDataByMap chains
 * getParamString into getParamByteDataByString, and both of those entry points default a blank
 * charset to UTF-8. Encoding errors are logged rather than thrown, so callers see null bytes or a
 * shorter string instead of an exception.
 */
package com.dravilia.net.util;

import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 参数转换类.
 */
public class NetConvert {
    private static final String TAG = "mNet.Convert";
    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    public static final String CHARSET_UTF8 = "UTF-8";

    private NetConvert() {
    }

    /**
     * 创建HTTP请求头.
     * @param headerMap
     * @return List<Header>
     */
    public static List<Header> createRequestHeaders(Map<String, String> headerMap) {
        // Stays null for a null or empty map, so callers must handle null rather than an empty
        // list; entries with a blank key are dropped, so a map of only blank keys yields an empty
        // list.
        List<Header> headers = null;
        if (headerMap != null && !headerMap.isEmpty()) {
            headers = new ArrayList<Header>();
            // 创建请求头
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                if (entry != null && StringUtils.isNotBlank(entry.getKey())) {
                    BasicHeader header = new BasicHeader(entry.getKey(), entry.getValue());
                    headers.add(header);
                }
            }
        }
        return headers;
    }

    /**
     * 将Map中的参数拼装为键=值&键=值形式并转换为byte[].
     * @param paramMap
     * @param charset
     * @return byte[]
     */
    public static byte[] getParamByteDataByMap(Map<String, String> paramMap, String charset) {
        if (StringUtils.isBlank(charset)) {
            charset = CHARSET_UTF8;
        }

        // The charset is resolved before this call because getParamString does not default a blank
        // charset itself.
        String paramString = getParamString(paramMap, charset);
        return getParamByteDataByString(paramString, charset);
    }

    /**
     * 将键=值&键=值形式的字符串转换为byte[].
     * @param paramString
     * @param charset
     * @return byte[]
     */
    public static byte[] getParamByteDataByString(String paramString, String charset) {
        if (StringUtils.isBlank(charset)) {
            charset = CHARSET_UTF8;
        }

        // Null input or an unsupported charset leaves data null; the failure is only logged.
        byte[] data = null;
        if (paramString != null) {
            try {
                data = paramString.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                MsSdkLog.e(TAG, "Get byte data error.", e);
            } catch (Exception e) {
                MsSdkLog.e(TAG, "Get byte data error.", e);
            }
        }

        return data;
    }

    /**
     * 拼装键=值&键=值形式.
     * @param paramMap
     * @param charset
     * @return String
     */
    public static String getParamString(Map<String, String> paramMap, String charset) {
        String paramString = "";
        if (paramMap != null && !paramMap.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            String param;
            String value;

            Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (it.hasNext()) {
                entry = it.next();
                // Null entries and blank keys are skipped without adding a separator.
                if (entry == null) {
                    continue;
                }
                
                param = entry.getKey();
                if (StringUtils.isBlank(param)) {
                    continue;
                }
                
                // Blank values, such as " " or null, become "" so the pair is still written as
                // "k=".
                if (StringUtils.isBlank(entry.getValue())) {
                    value = "";
                } else {
                    value = entry.getValue();
                }
                
                try {
                    // "&" goes only between written pairs, and pair order follows the map's
                    // iteration order.
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    // Both key and value are URL-encoded in the given charset; for example {"a":
                    // "x y", "": "z"} gives "a=x+y", the blank key being skipped.
                    sb.append(URLEncoder.encode(param, charset));
                    sb.append("=");
                    sb.append(URLEncoder.encode(value, charset));
                } catch (UnsupportedEncodingException e) {
                    MsSdkLog.e(TAG, "Get parameters string error.", e);
                } catch (Exception e) {
                    MsSdkLog.e(TAG, "Get parameters string error.", e);
                }
            }
            
            // A null or empty map returns "" here, not null.
            paramString = sb.toString();
        }
        
        return paramString;
    }
}
