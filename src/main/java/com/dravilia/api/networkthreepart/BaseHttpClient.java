/*
 * Sends HTTP requests through two shared loopj clients, picking the synchronous one on threads
 * without a Looper and the asynchronous one otherwise. Each send method builds its body (JSON
 * parameters, a UTF-8 JSON string entity or a multipart file) and returns the library's
 * RequestHandle, or null when the body cannot be built. Static helpers join a base URL, a relative
 * path and a query string, and merge arrays or maps.
 */
package com.dravilia.api.networkthreepart;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.dravilia.common.util.log.MsSdkLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient class. encapsulate methods to communicate with the server
 */
public class BaseHttpClient {
	private static final char SLASH = '/';

	/**
	 * Both clients are static and shared by every caller, so settings such as the cookie store
	 * stay in place for later requests on that client.
	 */
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	public static SyncHttpClient syncHttpClient = new SyncHttpClient();

	/**
	 * SyncHttpClient extends AsyncHttpClient, so either one can be returned; a thread without a
	 * Looper has no message loop to deliver async callbacks on.
	 */
	private static AsyncHttpClient getClient() {
		// Return the synchronous HTTP client when the thread is not prepared
        if (Looper.myLooper() == null)
            return syncHttpClient;
        return asyncHttpClient;
    }
	
		/**
	 * set CookieStore
	 * 
	 * @param cookieStore
	 */
	public static void setCookieStore(PersistentCookieStore cookieStore) {
		// Only the client chosen for the calling thread gets the store, so a store set on a Looper
		// thread does not reach requests made later from a worker thread.
		getClient().setCookieStore(cookieStore);
	}

	/**
	 * get httpmethod json
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public static RequestHandle getJson(Context context, Header[] headers, String url,
                                        AsyncHttpResponseHandler responseHandler) {
		return getClient().get(context, url, headers, null, responseHandler);
	}

	/**
	 * post Json
	 * 
	 * @param headers
	 * @param url
	 * @param uploadParams
	 * @param responseHandler
	 */
	public static RequestHandle postJson(Context context, Header[] headers, String url,
                                         Map<String, String> uploadParams, AsyncHttpResponseHandler responseHandler) {
		// A null map leaves the parameters null, and the POST is sent with no body parameters.
		RequestParams deliverParams = null;
		if (uploadParams != null) {
			deliverParams = new RequestParams();
			Set<Map.Entry<String, String>> entrySet = uploadParams.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				boolean setValue = true;
				String key = entry.getKey();
				String value = entry.getValue();
				//Convert JsonObject to JsonObject 
				try {
					// Each value is tried first as a JSON object, then as a JSON array, and is
					// otherwise kept as text: "{\"a\":1}" becomes an object, "[1,2]" becomes an
					// array and "abc" stays a string.
					JSONObject json = new JSONObject(value);
					deliverParams.put(key, json);
					setValue = false;
				} catch (JSONException e) {
				}
				//Convert array to JsonArray
				if (setValue) {
					try {
						JSONArray jsonArr = new JSONArray(value);
						deliverParams.put(key, jsonArr);
						setValue = false;
					} catch (JSONException e) {
					}
				}

				if (setValue) {
					deliverParams.put(key, value);
				}
			}
			// loopj then sends the parameters as one JSON body instead of form fields, so the
			// parsed objects and arrays keep their nesting.
			deliverParams.setUseJsonStreamer(true);
		}

		return getClient().post(context, url, headers, deliverParams, null, responseHandler);
	}

	/**
	 * put json
	 * 
	 * @param headers
	 * @param url
	 * @param uploadParams
	 * @param responseHandler
	 */
	public static RequestHandle putJson(Context context, Header[] headers, String url,
                                        String uploadParams, AsyncHttpResponseHandler responseHandler) {
		MsSdkLog.d("test","=======================++absoluteUrl = "+ url);

		StringEntity deliverParams = null;

		if (uploadParams != null) {
			try {
				// If the charset is unsupported, the method returns null and never calls the
				// handler.
				deliverParams = new StringEntity(uploadParams, "UTF-8");
			} catch (UnsupportedCharsetException e) {
				return null;
			}
		}
		return getClient().put(context, url, headers, deliverParams, "application/json", responseHandler);
	}

	/**
	 * delete json
	 * 
	 * @param context
	 * @param headers
	 * @param url
	 * @param responseHandler
	 */
	public static RequestHandle deleteJson(Context context, Header[] headers, String url,
                                           AsyncHttpResponseHandler responseHandler) {
		return getClient().delete(context, url, headers, responseHandler);
	}

	/**
	 * upload file
	 * 
	 * @param context
	 * @param url
	 * @param file
	 * @param responseHandler
	 */
	public static RequestHandle uploadFile(Context context, String url, Header[] headers,
                                           Map<String, String> uploadParams, File file, AsyncHttpResponseHandler responseHandler) {
		RequestParams deliverParams = new RequestParams();
		try {
			deliverParams.put("file", file);
		} catch (FileNotFoundException e) {
			// A file that cannot be read fails the upload instead of posting without it.
			responseHandler.sendFailureMessage(0, null, null, e);
			return null;
		}

		return getClient().post(context, url, headers, deliverParams, null, responseHandler);
	}
	
    /**
     * Method which cancels all ongoing requests
     */
    public static void cancelRequests() {
    }

	/**
	 * Get the address of the relative URL based on the basis of absolute.
	 */
	public static String getAbsoluteUrl(String baseUrl, String relativeUrl,
			Map<String, String> urlParams) {
		StringBuilder url = new StringBuilder(baseUrl);
		int urlLength = url.length();
		if (url.charAt(urlLength - 1) != SLASH) {
			url.append(SLASH);
		}
		if (!TextUtils.isEmpty(relativeUrl)) {
			if (relativeUrl.charAt(0) == SLASH) {
				url.append(relativeUrl.substring(1));
			} else {
				url.append(relativeUrl);
			}
			// The trailing slash is trimmed only when a relative part was added, so an empty
			// relative part leaves the base ending in "/".
			urlLength = url.length();
			if (url.charAt(urlLength - 1) == SLASH) {
				url.deleteCharAt(urlLength - 1);
			}
		}
		String query = urlQueryBuilder(urlParams);
		if (!TextUtils.isEmpty(query)) {
			url.append('?').append(query);
		}
		return url.toString();
	}

	/**
	 * Keys and values are appended as given, joined as key=value pairs with '&' between them in
	 * map iteration order. A null or empty map gives "", so no '?' is added.
	 */
	private static String urlQueryBuilder(Map<String, String> urlParams) {
		StringBuilder queryBuilder = new StringBuilder();
		if (urlParams != null) {
			Set<Map.Entry<String, String>> urlParamsSet = urlParams.entrySet();
			Iterator<Map.Entry<String, String>> it = urlParamsSet.iterator();

			if (it.hasNext()) {
				while (true) {
					Map.Entry<String, String> en = it.next();
					queryBuilder.append(en.getKey()).append('=').append(en.getValue());
					if (it.hasNext()) {
						queryBuilder.append('&');
					} else {
						break;
					}
				}
			}
		}
		return queryBuilder.toString();
	}

	/**
	 * Combined arrays
	 * 
	 * @param a
	 * @param b
	 */
	public static <T> T[] concatArr(T[] a, T[] b) {
		// When one array is null, the other is returned itself, not a copy.
		if (a != null) {
			if (b == null) {
				b = a;
			} else {
				int aLen = a.length;
				int bLen = b.length;
				@SuppressWarnings("unchecked")
				T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
				System.arraycopy(a, 0, c, 0, aLen);
				System.arraycopy(b, 0, c, aLen, bLen);
				b = c;
			}
		}
		return b;
	}

	/**
	 * Combined two Maps
	 * 
	 * @param m
	 * @param n
	 */
	public static <K, V> Map<K, V> concatMap(Map<K, V> m, Map<K, V> n) {
		// A null map returns the other one itself. Otherwise the result is a new HashMap, and n's
		// values replace m's values on equal keys.
		if (m != null) {
			if (n == null) {
				n = m;
			} else {
				Map<K, V> res = new HashMap<K, V>(m);
				res.putAll(n);
				n = res;
			}
		}
		return n;
	}

}
