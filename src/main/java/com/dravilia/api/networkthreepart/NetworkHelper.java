/*
 * Prepares a Request for BaseHttpClient: its headers, its full URL with parameters appended and
 * its charset, then makes the HTTP call that matches its method. Headers are converted both ways
 * between the map form Request uses and the Header arrays the HTTP library uses.
 */
package com.dravilia.api.networkthreepart;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.dravilia.api.constants.MethodEnum;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.Request;
import com.dravilia.net.cookie.CookieMgr;
import com.dravilia.net.util.NetConvert;
import com.dravilia.xstate.XState;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";

    private static final String USER_AGENT = "UA";
    private static final String MS_UA = "UA";

    /**
     * The request's own header map is filled in place when it has one, so the added entries stay
     * on the Request. Host, User-Agent, MS-UA and Cookie replace any values already there. The
     * cookie comes from CookieMgr by host.
     */
    public static Map<String, String> getHeaders(Request request) {
        URL origUrl = request.getURL();
        Map<String, String> heads = null;
        if (request != null && request.getHeaders() != null)
            heads = request.getHeaders();
        synchronized (NetworkHelper.class) {
            if (heads == null)
                heads = new HashMap<String, String>();
        }
        String cookie = CookieMgr.getCookie(origUrl.getHost());
        try {
            // Locking the map keeps concurrent writes to one Request's headers apart; any error is
            // logged and the map is still returned.
            synchronized (heads) {
                heads.put("Host", origUrl.getHost());
                heads.put("User-Agent", getUserAgent());
                heads.put("MS-UA", getMsUa());
                if (cookie != null)
                    heads.put("Cookie", cookie);
            }
        } catch (Throwable e) {
            MsSdkLog.e("test", "get http headers error.", e);
        }
        return heads;
    }

    public static String getUserAgent() {
        // A non-blank "ua" value from XState is used; otherwise the constant is returned.
        String userAgent = XState.getValue("ua");
        if (StringUtils.isNotBlank(userAgent)) {
            return userAgent;
        } else {
            return USER_AGENT;
        }
    }

    private static String getMsUa() {
        return MS_UA;
    }

    public static URL getOrigUrl(Request request) {
        URL baseUrl = null;
        if (request != null)
            baseUrl = request.getURL();
        URL origUrl = null;
        if (baseUrl != null) {
            String baseUrlStr = baseUrl.toString();
            String queryStr = getQueryStr(request);
            try {
                if (baseUrlStr.indexOf("?") == -1 && StringUtils.isNotBlank(queryStr))
                    baseUrlStr += "?";
                if (StringUtils.isNotBlank(queryStr)) {
                    if (baseUrlStr.endsWith("?"))
                        origUrl = new URL(baseUrlStr + queryStr);
                    else
                        origUrl = new URL(baseUrlStr + "&" + queryStr);
                } else
                    origUrl = new URL(baseUrlStr);
            } catch (Exception e) {
                // A malformed URL is logged and null is returned, the same as for a null request
                // or a request with no URL.
                MsSdkLog.e(TAG, "initUrl - new URL error.", e);
            }
        }
        MsSdkLog.d(TAG, "origUrl=" + origUrl);
        return origUrl;
    }

    private static String getQueryStr(Request request) {
        if (request == null)
            return null;
        Map<String, String> params = request.getParams();
        // Parameters are encoded with the request's charset, or UTF-8 when it has none.
        return NetConvert.getParamString(params, getCharset(request));
    }

    public static String getCharset(Request request) {
        String charset = null;
        if (request != null)
            charset = request.getCharset();
        if (StringUtils.isBlank(charset))
            charset = "UTF-8";
        return charset;
    }

    public static Header[] prepareHeader(Request request) {
        Map<String, String> mapHeader = NetworkHelper.getHeaders(request);

        // The array has the map's size and follows the map's iteration order.
        Header[] headers = new Header[mapHeader.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : mapHeader.entrySet()) {
            headers[i++] = new BasicHeader(entry.getKey(), entry.getValue());
        }

        return headers;
    }

    public static Map<String, List<String>> readResponseHeads(Header[] headers) {
        Map<String, List<String>> headsMap = new HashMap<String, List<String>>();
        // Each name maps to a one-element list, so when a name repeats, as with two Set-Cookie
        // headers, only the last value is kept.
        for (int j = 0; j < headers.length; j++) {
            List<String> list = new ArrayList<String>();
            list.add(headers[j].getValue());
            headsMap.put(headers[j].getName(), list);
        }
        return headsMap;
    }

    /**
     * get http request according to the http method
     *
     * @param request
     */
    public static RequestHandle communicate(Context context, Request request, Header[] headers, String absoluteUrl,
                                            Map<String, String> params, AsyncHttpResponseHandler responseHandler) {
        // GET, POST and DELETE go to their own send methods; any other method becomes a PUT whose
        // params are turned into a JSON string by fastjson. Only POST and PUT send params.
        return request.getMethod().equals(MethodEnum.GET.getMethod()) ? BaseHttpClient.getJson(context, headers,
                absoluteUrl, responseHandler) : request.getMethod().equals(MethodEnum.POST.getMethod()) ? BaseHttpClient
                .postJson(context, headers, absoluteUrl, params, responseHandler) : request.getMethod().equals(
                MethodEnum.DELETE.getMethod()) ? BaseHttpClient.deleteJson(context, headers, absoluteUrl,
                responseHandler) : BaseHttpClient.putJson(context, headers, absoluteUrl, JSON.toJSONString(params),
                responseHandler);
    }

}
