/*
 * Static helper around Android's WebView CookieManager and CookieSyncManager. Both are created
 * either by init or lazily by the synchronized getters. storeCookies takes cookies from response
 * headers or from Apache Cookie objects, shortens the host to its last two labels, stores each
 * cookie under that domain and then syncs. getCookie reads with the same shortening, and
 * synCookiesByUrl copies those cookies onto the full URL.
 */
package com.dravilia.net.cookie;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.util.NetworkSdkSettings;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class CookieMgr {
    private static final String TAG = "mNet.CookieMgr";

    /**
     * Set only by init; the lazy getters leave it false, so a later init still runs and replaces
     * both instances.
     */
    private static boolean isInit = false;
    private static CookieSyncManager cookieSyncManager = null;
    private static CookieManager cookieManager = null;
    private static final String HEADER_KEY_COOKIE_V_0 = "Set-cookie";
    private static final String HEADER_KEY_COOKIE_V_1 = "Set-cookie2";

    /**
     * Fallback when init was not called: it uses NetworkSdkSettings.getContext(), and because the
     * method is synchronized on the class only one instance is created.
     */
    private static synchronized CookieSyncManager getCookieSyncManager() {
        if (cookieSyncManager == null) {
            cookieSyncManager = CookieSyncManager.createInstance(NetworkSdkSettings.getContext());
        }
        return cookieSyncManager;
    }

    /**
     * On first creation it enables cookie acceptance and purges expired cookies, the same steps
     * init performs.
     */
    public static synchronized CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeExpiredCookie();
        }
        return cookieManager;
    }

    public static synchronized void init(Context ctx) {
        if (isInit) {
            return;
        }
        // A null context leaves isInit false, so a later call with a real context can still
        // initialise.
        if(ctx == null) {
        	 MsSdkLog.w(TAG, "[onCreate] context is null.");
        	 return;
        }
        
        cookieSyncManager = CookieSyncManager.createInstance(ctx);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();
        isInit = true;
        MsSdkLog.e(TAG, "init CookieManager success.");
    }

    public static void storeCookies(String host, Map<String, List<String>> heads) {
        if (host == null || heads == null) {
            return;
        }
        // Any Throwable is logged and swallowed; cookies stored before the failure are kept.
        try {
        	String strDomain = getDomainByHost(host);

            for (Map.Entry<String, List<String>> entry : heads.entrySet()) {
                String key = entry.getKey();
                // Header names are compared case-insensitively, so "Set-Cookie" also matches; null
                // keys, such as the status line key from HttpURLConnection headers, are skipped.
                if (key != null && (HEADER_KEY_COOKIE_V_0.equalsIgnoreCase(key) || HEADER_KEY_COOKIE_V_1.equalsIgnoreCase(key))) {
                	MsSdkLog.i(TAG, "11---------------- " + key);
                    for (String cookieStr : entry.getValue()) {
                    	MsSdkLog.i(TAG, "11---- " + entry.getKey());
                        storeCookie(strDomain, cookieStr);
                    }
                    // Sync runs once per matching header, after all of that header's values are
                    // stored.
                    getCookieSyncManager().sync();
                }
            }
        } catch (Throwable e) {
            MsSdkLog.e(TAG, "storeCookies error.", e);
        }
    }
    
    public static void storeCookies(String host, List<Cookie> heads) {
        if (host == null || heads == null) {
            return;
        }
        try {
        	String strDomain = getDomainByHost(host);

            for(int i=0;i<heads.size();i++){
            	// Only name=value is rebuilt from each Cookie; its other attributes are not passed
            	// to storeCookie.
            	String value=heads.get(i).getValue();
            	String name=heads.get(i).getName();
            	MsSdkLog.i(TAG, "11---------------- " + name);
            	storeCookie(strDomain, name+"="+value);
            }
              getCookieSyncManager().sync();
            
        } catch (Throwable e) {
            MsSdkLog.e(TAG, "storeCookies error.", e);
        }
    }

    // 三段及以上的主机名只保留最后两段作为域名
    private static String getDomainByHost(String host) {
        
        // Example: "api.shop.example.com" splits into 4 labels, giving "example.com";
        // "example.com" (2 labels) and "localhost" (1 label) are returned unchanged.
        String[] hostElement = host.split("\\.");
        int length = hostElement.length;
        if (length >= 3) {
            host = hostElement[length - 2] + "." + hostElement[length - 1];
        }
        
        return host;
    }
    
    /**
     * 存储cookie
     */
    public static void storeCookie(String host, String cookieStr) {
        // host is used exactly as given, with no domain shortening and no sync; storeCookies
        // passes an already shortened domain and syncs afterwards.
        if (host == null || cookieStr == null) {
            return;
        }
        try {
            MsSdkLog.e(TAG, "try to store cookie");
            
            CookieManager cookieManager = getCookieManager();
            cookieManager.setCookie(host, cookieStr);

        } catch (Throwable e) {
            MsSdkLog.e(TAG, "store cookie error", e);
        }
    }

    /**
     * 获取cookie
     */
    public static String getCookie(String host) {
        String cookie = null;
        try {
            // A null host makes split throw; the catch below turns that into a null result, just
            // as when no cookie exists.
            host = getDomainByHost(host);
            cookie = getCookieManager().getCookie(host);

        } catch (Throwable e) {
            MsSdkLog.e(TAG, "get cookie error.", e);
        }
        return cookie;
    }
    public static void synCookiesByUrl(String url) {
        try{
	        if (url == null) {
	
	            return;
	        }
	        // A malformed URL throws URISyntaxException, which the outer catch logs; a URL without
	        // a host gives getHost() null, getCookie returns null, and nothing is copied.
	        URI uri = new URI(url);
	        String cookies = getCookie(uri.getHost());
	        if (cookies != null) {
		        // CookieManager returns a string like "a=1; b=2", so splitting on ";" yields "a=1"
		        // and " b=2", and each piece is set as-is on the full url.
		        String[] szCookies = cookies.split(";");       
		          CookieManager cookieManager = getCookieManager();
		        for (int i = 0; i < szCookies.length; i++) {
		            cookieManager.setCookie(url, szCookies[i]);
		        }
	            getCookieSyncManager().sync();
	        }
        }catch (Exception e) {
        	MsSdkLog.e(TAG, "============ex = ", e);
        }
    }
	
}
