/*
 * Holds process-wide network SDK state: the application Context, an optional SSL socket factory
 * and hostname verifier, and a one-time init that wires up network-status tracking, DNS and cookie
 * managers. init runs under a lock and only once; the setters and getters are unsynchronized
 * static accessors.
 */
package com.dravilia.net.util;

import android.content.Context;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.cookie.CookieMgr;
import com.dravilia.net.dns.DnsMgr;
import com.dravilia.xstate.XState;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class NetworkSdkSettings {

	private static final String TAG = "mNet.NetworkSdkSetting";

	protected static final String CAUGHT_TAG = "mNet.UncaughtExceptionHandler";

	static Boolean isInit = false;

	public static Context context = null;

	private static Object lock = new Object();

	static SSLSocketFactory sslSocketFactory;

	static HostnameVerifier verifier;

	/**
	 * SDK初始化.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// A null context logs a warning and leaves isInit false, so init can be called again
		// later.
		if (context == null) {
			MsSdkLog.w(TAG, "[init] Network init failed. Context is null.");
			return;
		}
		try {
			synchronized (lock) {
				if (isInit) {
					return;
				} else {
					NetworkSdkSettings.context = context;
					XState.init(context);
					
					// The listener is added before startListener so the first status check already
					// writes netType into XState.
					NetworkStatusHelper.addListener(new NetworkStatusHelper.INetworkStatusChangeListener() {
						
						@Override
						public void onNetworkStatusChanged(NetworkStatusHelper.NetworkTypeEnum netType) {
							XState.setValue("netType", netType.getValue());
						}
					});
					NetworkStatusHelper.startListener(context);
					// 初始化DNS
					DnsMgr.init(context);
					// Cookie管理
					CookieMgr.init(context);

					// Set last, so a throw in any earlier step leaves init retryable; the
					// Throwable is logged, not rethrown.
					isInit = true;
					MsSdkLog.i(TAG, "[init] Network init success.");
				}
			}
		} catch (Throwable e) {
			MsSdkLog.e(TAG, "[init] Network init error.", e);
		}
	}

	public static Context getContext() {
		return context;
	}
	
	protected static SSLSocketFactory getSSLSocketFactory() {
		return sslSocketFactory;
	}

	public static void setSslSocketFactory(
			SSLSocketFactory sslSocketFactory) {
		NetworkSdkSettings.sslSocketFactory = sslSocketFactory;
	}

	protected static HostnameVerifier getHostnameVerifier() {
		return verifier;
	}

	public static void setHostnameVerifier(HostnameVerifier verifier) {
		NetworkSdkSettings.verifier = verifier;
	}

}
