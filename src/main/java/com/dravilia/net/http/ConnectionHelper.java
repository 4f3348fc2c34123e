/*
 * Performs one HTTP exchange over HttpURLConnection and packs the outcome into a Result for the
 * task layer. connect checks the URL and network state, then builds the connection through
 * getConnection, which sets up TLS first and then timeouts, headers and method. It then writes any
 * body, reads the status and headers, and either stores a redirect target in the RequestWrapper or
 * reads the body. The connection never follows redirects itself: connect rewrites the wrapper's
 * URL and flags the Result so the caller can loop. Response headers are handed to CookieMgr, and
 * the status and each body chunk are reported through NetCallbackForward as they arrive.
 */
package com.dravilia.net.http;

import android.os.Build;

import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.constant.NetworkErrorConstant;
import com.dravilia.net.cookie.CookieMgr;
import com.dravilia.net.dns.DnsMgr;
import com.dravilia.net.entity.Result;
import com.dravilia.net.https.SSLTunnelSocketFactory;
import com.dravilia.net.mnet.BodyHandleHelper;
import com.dravilia.net.mnet.NetCallbackForward;
import com.dravilia.net.mnet.RequestWrapper;
import com.dravilia.net.util.NetworkStatusHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 进行http的getInputStream响应的操作，重定向由调用方手动处理<p>
 * 请参考
 * <ul>
 * <li>{@link HttpURLConnection#HTTP_MOVED_PERM}</li>
 * <li>{@link HttpURLConnection#HTTP_MOVED_TEMP}</li>
 * <li>{@link HttpURLConnection#setInstanceFollowRedirects(boolean)}</li>
 * </ul>
 */
public class ConnectionHelper {

	private static final String TAG = "mNet.ConnectionHelper";

	private static final String POST = "POST";

	/** 读取返回内容buffer大小 */
	private static final int READ_BUFFER_SIZE = 20 * 100;

	/**
	 * Only static methods are used, so the class is never instantiated.
	 */
	private ConnectionHelper() {
	}

	/**
	 * 连接，获取数据
	 * 
	 * @param reqWrapper
	 * @param forward
	 * @return Result
	 */
	public static Result connect(final RequestWrapper reqWrapper, NetCallbackForward forward) {

		// Returns the HTTP status, or -5 when no URL is set, or -1 when there is no network or the
		// exchange failed, also after a status was read (for example while reading the body).
		int rCode = 0;
		// Stays null unless the whole body is read; redirects and failures return no body.
		byte[] out = null;
		Result result = new Result();

		URL url = reqWrapper.getOrigUrl();
		MsSdkLog.i(TAG, "REQUEST_URL=" + (url == null ? "" : url.toString()));

		// A missing URL is reported before the network state is checked, so it never counts as a
		// network error.
		if (url == null) {
			rCode = NetworkErrorConstant.REQUEST_URL_ERROR;
			result.setHttpCode(rCode);
			return result;
		} else if (NetworkStatusHelper.NetworkTypeEnum.NET_NO.equals(NetworkStatusHelper.getNetType())) {
			rCode = NetworkErrorConstant.NETWORK_ERROR;//网络未连接
			result.setHttpCode(rCode);
			return result;
		}

		Map<String, List<String>> heads = null;
		HttpURLConnection conn = null;
		boolean isNeedRetry = false;
		try {
			conn = (HttpURLConnection) getConnection(reqWrapper, url);
			if (conn != null) {
				// The connection must be opened before postData, which takes the output stream
				// from it.
				conn.connect();
				postData(conn, reqWrapper);

				// postData throws when the body could not be written, so no status is read after a
				// failed upload.
				rCode = conn.getResponseCode();
				// A 500 on a request sent to an IP turns IP mode off and marks that IP as bad for
				// the host, so the retry goes through host-name resolution. The headers and body
				// of this response are still read.
				if (rCode == HttpURLConnection.HTTP_INTERNAL_ERROR && reqWrapper.isIpRequest()) {
					//ip请求支持dns解析
					reqWrapper.setIpRequest(false);
					DnsMgr.setErrorHostIp(reqWrapper.getHost(), reqWrapper.getHostIp());
					//出错直接进行重试
					isNeedRetry = true;
				}
				// Can throw URISyntaxException from cookie storage; the generic catch turns that
				// into a network error with no retry.
				heads = readResponseHeads(conn);
				forward.onResponseCode(rCode, heads);

				new MsSdkLog(TAG).append("url:")
						.append(url)
						.append("; \n response code:")
						.append(rCode)
						.append("; response header:")
						.append(heads == null ? "" : heads.toString())
						.d();

				//如果需要redirect，则直接重新设置URL即可，要不影响以后的request的一些属性
				if (checkNeedRedirect(rCode) && reqWrapper.getFollowRedirects()) {
					// Read only when redirects are followed; a 3xx without Location falls through
					// with no redirect flag and no body.
					final String location = conn.getHeaderField("Location");
					MsSdkLog.i(TAG, "location: " + location);
					if (location != null) {
						URL u;
						if (location.startsWith("http")) {
							u = new URL(location);
						} else {
							u = new URL(url, location);
						}
						// The next connect call reads this URL, so the redirect survives in the
						// wrapper.
						reqWrapper.setOrigUrl(u);
						result.setNeedRedirect(true);
					}
				} else {
					// Reached for non-redirect statuses and for 3xx responses when redirects are
					// not followed.
					out = readResponseContent(conn, forward);
				}
			}
		} catch (SocketTimeoutException e) {
			// Timeouts are marked retryable; the caller decides whether the retry actually
			// happens.
			isNeedRetry = true;
			rCode = NetworkErrorConstant.NETWORK_ERROR;
			MsSdkLog.e(TAG, "SocketTimeout url=" + url, e);
		} catch (ConnectTimeoutException e) {
			//该异常作为可重试异常
			isNeedRetry = true;
			rCode = NetworkErrorConstant.NETWORK_ERROR;
			MsSdkLog.e(TAG, "ConnectTimeout url=" + url, e);
		} catch (Exception e) {
			rCode = NetworkErrorConstant.NETWORK_ERROR;
			MsSdkLog.e(TAG, "Exception occur url=" + url, e);
		} finally {
			// Runs on every path, including after a redirect, so each attempt opens a fresh
			// connection.
			disconnect(conn);
		}

		// Headers may be set even when the code reports a failure, because they are read before
		// the body.
		result.setHttpCode(rCode);
		result.setOut(out);
		result.setNeedRetry(isNeedRetry);
		result.setHeader(heads);
		return result;
	}

	/**
	 * 获取HttpURLConnection
	 * 
	 * @param config
	 * @param url
	 * @return
	 */
	public static URLConnection getConnection(RequestWrapper config, URL url) throws IOException {
		HttpURLConnection conn;
		conn = (HttpURLConnection) url.openConnection();
		// TLS is configured before the generic properties; the scheme is compared
		// case-insensitively.
		if ("https".equalsIgnoreCase(url.getProtocol())) {
			supportHttps(conn, config);
		}
		setConnectionProp(conn, config);
		return conn;
	}

	/**
	 * 设置HttpURLConnection属性
	 * 
	 * @param conn
	 * @param request 
	 */
	private static void setConnectionProp(HttpURLConnection conn, RequestWrapper request) {
		if (conn != null) {
			// 设置连接时间
			int connTimeOut = request.getConnectTimeout();
			// Both timeouts come straight from the wrapper, and HttpURLConnection treats 0 as no
			// limit.
			conn.setConnectTimeout(connTimeOut);
			MsSdkLog.d(TAG, "set setConnectTimeout=" + connTimeOut);
			// 设置读时间
			int readTimeOut = request.getReadTimeout();
			conn.setReadTimeout(readTimeOut);
			MsSdkLog.d(TAG, "set setReadTimeout=" + readTimeOut);

			// 请求头head的设置
			URL url = conn.getURL();
			if (url != null) {
				String hostStr = url.getHost();
				int port = url.getPort();
				if (port != -1) {
					hostStr += ":" + port;
				}
				conn.setRequestProperty("Host", hostStr);
			}

			// http请求头中的编码与连接设置
			conn.setRequestProperty("Accept-Encoding", request.getAcceptencoding());
			// Set before the caller's headers, so a header of the same name in the request map
			// overrides it, as it does for Host and Accept-Encoding.
			conn.setRequestProperty("Connection", "keep-alive");

			Map<String, String> headers = request.getHeaders();
			setHttpHeaders(conn, headers);
			new MsSdkLog(TAG).append("REQUEST_HEADER=")
					.append((headers == null ? "" : headers.toString()))
					.append(";  \n" +
							" url=").append(url).i();

			// 默认true--如果要手动处理重定向，设置为false
			conn.setInstanceFollowRedirects(false);

			// 设置请求方法
			try {
				// On a ProtocolException the error is only logged and the connection keeps its
				// default GET method.
				conn.setRequestMethod(request.getMethod());
				MsSdkLog.d(TAG, "REQUEST_METHOD=" + request.getMethod());
			} catch (ProtocolException e) {
				MsSdkLog.e(TAG, "conn.setRequestMethod error.", e);
			}

			// 设置connection的返回与输出
			if (needPostData(request)) {
				// Only body-carrying methods enable output; postData relies on this to get an
				// output stream.
				conn.setDoOutput(true);
				conn.setDoInput(true);
			}

			/** 兼容froyo之前的版本 */
			if (Integer.parseInt(Build.VERSION.SDK) < 8) {
				// Sets a process-wide system property, so it affects every connection below API 8
				// and not just this one.
				System.setProperty("http.keepAlive", "false");
			}
		}
	}

	/**
	 * 设置Header
	 * 
	 * @param conn
	 * @param headers
	 */
	private static void setHttpHeaders(HttpURLConnection conn, Map<String, String> headers) {
		if (headers != null && !headers.isEmpty()) {
			// 设置HTTP请求头部
			synchronized (headers) {
				// Iterates while holding the map's lock so concurrent writers that lock the same
				// map cannot change it mid-loop. Entries with blank names are skipped; their
				// values are passed on unchanged.
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					if (entry != null) {
						String name = entry.getKey();
						if (!StringUtils.isBlank(name)) {
							conn.setRequestProperty(name, entry.getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * 判断请求是否需要发送body数据
	 * 
	 * @param request
	 * @return
	 */
	private static boolean needPostData(RequestWrapper request) {
		String reqMethod = request.getMethod();
		// Compares case-insensitively, so "post", "Put" and "DELETE" all send a body; every other
		// method sends none.
		return (POST.equalsIgnoreCase(reqMethod)
				|| "PUT".equalsIgnoreCase(reqMethod)
				|| "DELETE".equalsIgnoreCase(reqMethod));
	}

	/**
	 * 发送数据请求
	 * 
	 * @param conn
	 * @param request
	 */
	private static void postData(HttpURLConnection conn, RequestWrapper request) throws IOException {
		// Returns before touching the stream for other methods, so no output stream is requested.
		if (needPostData(request)) {
			MsSdkLog.i(TAG, "[postData]");
		} else {
			return;
		}

		OutputStream oStream = null;
		try {
			// Runs after connect(). Any failure, including one from the body handler, is logged
			// and rethrown, and the stream is flushed and closed in every case.
			oStream = conn.getOutputStream();

			// The body handler writes straight into the connection stream; its exception
			// propagates to connect.
			BodyHandleHelper bodyHelper = new BodyHandleHelper(request.getBodyHandler());
			bodyHelper.postData(oStream);
			//设置mRequest中传递的内容
			MsSdkLog.d(TAG, "isCompleted=true");
		} catch (Exception e) {
			MsSdkLog.e(TAG, "postData failed.", e);
			throw e;
		} finally {
			if (oStream != null) {
				try {
					oStream.flush();
					oStream.close();
				} catch (IOException e) {
					MsSdkLog.e(TAG, "Close stream failed while posting data.", e);
				}
			}
		}
	}

	/**
	 * 3xx中除304以外的响应码都需要重定向
	 */
	private static boolean checkNeedRedirect(int responseCode) {
		// Examples: 301, 302 and 307 give true; 304, 200 and 404 give false.
		return responseCode >= 300
				&& responseCode < 400
				&& responseCode != 304;
	}

	/**
	 * 读取Header
	 * 
	 * @param conn
	 * @return
	 */
	public static Map<String, List<String>> readResponseHeads(HttpURLConnection conn) throws URISyntaxException {
		// The header map is stored as cookies for the host of the connection's current URL and
		// then returned unchanged.
		Map<String, List<String>> heads = conn.getHeaderFields();

		URL url = conn.getURL();
		String host = url.getHost();

		//cookie存储
		CookieMgr.storeCookies(host, heads);

		return heads;
	}

	/**
	 * 读取返回数据
	 * 
	 * @param forward
	 * */
	private static byte[] readResponseContent(HttpURLConnection conn, NetCallbackForward forward)
			throws IOException {
		MsSdkLog.d(TAG, "[readResponseContent] ");
		byte[] out = null;
		InputStream tmp = null;
		try {
			// HttpURLConnection throws FileNotFoundException here for error statuses such as 404,
			// so the error body is read instead.
			tmp = conn.getInputStream();
		} catch (FileNotFoundException e) {
			try {
				tmp = conn.getErrorStream();
			} catch (Exception e1) {
				MsSdkLog.e(TAG, "getErrorStream error", e);
			}
			MsSdkLog.e(TAG, "getInputStream error", e);
		}

		// No stream means no body: null is returned and connect reports the status code with no
		// data.
		if (tmp == null) {
			MsSdkLog.w(TAG, "[readResponseContent] InputStream is null.");
			return out;
		}

		DataInputStream iStream = null;
		GZIPInputStream gzipInput = null;
		String contentEncode = conn.getContentEncoding();
		// Only a gzip Content-Encoding is decompressed; any other encoding is returned raw.
		if (contentEncode != null && "gzip".equalsIgnoreCase(contentEncode)) {
			gzipInput = new GZIPInputStream(tmp);
			iStream = new DataInputStream(gzipInput);
		} else {
			iStream = new DataInputStream(tmp);
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int curLen = -1;
		// May be -1 when the length is unknown, and it is passed on as is. For gzip it is the
		// compressed size, while the chunks are decompressed bytes.
		int total = conn.getContentLength();
		MsSdkLog.d(TAG, "[readResponseContent] ContentLength total=" + total);
		int index = 0;
		byte[] buffer = new byte[READ_BUFFER_SIZE];
		ByteArrayOutputStream currentByteStream = null;
		try {
			// Each read returns at most 2000 bytes. index counts chunks from 1, and every chunk is
			// copied into its own array for the callback while also being appended to the full
			// body.
			while ((curLen = iStream.read(buffer, 0, buffer.length)) != -1) {
				currentByteStream = new ByteArrayOutputStream();
				outputStream.write(buffer, 0, curLen);
				currentByteStream.write(buffer, 0, curLen);
				index++;
				forward.onDataReceiveSize(index, curLen, total, currentByteStream.toByteArray());
				currentByteStream.close();
			}
			// Set only after the whole stream is read; on a read error the partial data is dropped
			// and the error is rethrown, so connect reports a failure.
			out = outputStream.toByteArray();
		} catch (Exception e) {
			// 当有中断异常时关闭流
			MsSdkLog.e(TAG, "readResponseContent error", e);
			throw e;
		} finally {
			if (currentByteStream != null) {
				currentByteStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (iStream != null) {
				iStream.close();
			}
			if (gzipInput != null) {
				gzipInput.close();
			}
			if (tmp != null) {
				tmp.close();
			}
		}
		// Decodes the body with the platform default charset purely for logging.
		if (MsSdkLog.isPrintLog()) {
			MsSdkLog.d(TAG, "[readResponseContent] out=" + ((out == null) ? "null" : new String(out)));
		}
		return out;
	}

	/**
	 * http的断开连接
	 * 
	 * @param conn
	 */
	protected static void disconnect(final HttpURLConnection conn) {
		// Catches Throwable so a failing disconnect never replaces the result built in connect.
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Throwable e) { // Error 也一并捕捉
				MsSdkLog.e(TAG, "http disconnect Exception.", e);
			}
		}
	}

	/**
	 * 支持https
	 * 
	 * @param conn
	 **/
	private static void supportHttps(HttpURLConnection conn, RequestWrapper config) {
		// Below API 8 no socket factory is set and the connection keeps its defaults.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {// * Froyo
			MsSdkLog.i(TAG, "Froyo 以下版本不支持https");
		} else {
			HttpsURLConnection connection = (HttpsURLConnection) conn;

			// A factory supplied by the caller wins outright and skips the proxy tunnel.
			SSLSocketFactory factory = config.getSSLSocketFactory();
			if (factory != null) {
				//如果用户设置了SSLSocketFactory，则直接使用
				connection.setSSLSocketFactory(factory);
				return;
			}

			SSLSocketFactory defaultfactory = null;
			try {
				// 使用系统默认的证书校验
				SSLContext sc = SSLContext.getInstance("TLS");
				// Null key and trust managers make the context use the platform defaults for
				// certificate checks.
				sc.init(null, null, new SecureRandom());
				defaultfactory = sc.getSocketFactory();
			} catch (Exception e) {
				// On failure defaultfactory stays null and is still passed to the tunnel or the
				// connection.
				MsSdkLog.e(TAG, "[https]: supportHttps - https certificate error.", e);
			}

			SSLTunnelSocketFactory tunnelFactory = null;
			// With an HTTPS proxy, TLS runs over a tunnel to the proxy host and port, layered on
			// the default factory and sending the request's user agent.
			HttpHost proxy = NetworkStatusHelper.getHttpsProxyInfo();
			if (proxy != null) {
				tunnelFactory = new SSLTunnelSocketFactory(
						proxy.getHostName(),
						proxy.getPort(),
						defaultfactory,
						config.getUserAgent());
			}

			if (tunnelFactory != null) {
				connection.setSSLSocketFactory(tunnelFactory);
			} else {
				connection.setSSLSocketFactory(defaultfactory);
			}
		}
	}
}
