/*
 * Tracks the device's connection type and notifies registered listeners on change. startListener
 * registers a connectivity broadcast receiver, runs checkNetworkStatus once, then stores the
 * context; each later broadcast reruns checkNetworkStatus, which maps the active NetworkInfo to a
 * NetworkTypeEnum and, for mobile links, an APN-based subType, and then calls every listener.
 * netType, subType and the context are static and shared with getNetType, getSubType and
 * getHttpsProxyInfo. Listeners live in a list guarded by synchronizing on the list itself.
 */
package com.dravilia.net.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpHost;

public class NetworkStatusHelper {
    /**
     * 网络类型.
     */
    public enum NetworkTypeEnum {
        /** 无网络. */
        NET_NONE("NONE"),
        /** 无网络 */
        NET_NO("NO_NETWORK"),
        /** 2G. */
        NET_2G("2G"),
        /** 3G. */
        NET_3G("3G"),
        /** 4G. */
        NET_4G("4G"),
        /** Wi-Fi. */
        NET_WIFI("WIFI"),
        /** 未知网络. */
        NET_UNKNOWN("UNKNOWN");

        private String value;

        private NetworkTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Overloads rather than overrides Object.equals, comparing the value strings; a null
         * argument gives false.
         */
        public boolean equals(NetworkTypeEnum netType) {
            if (netType == null) {
                return false;
            }

            return this.value.equals(netType.getValue());
        }
    }

    private static final String TAG = "mNet.NetworkStatusHelper";

    /**
     * NET_NONE only until the first check; after that, no connection is reported as NET_NO.
     */
    public static NetworkTypeEnum netType = NetworkTypeEnum.NET_NONE;

    /**
     * Only mobile connections with non-empty extra info change this; otherwise it keeps its
     * previous value, starting at "other".
     */
    private static String subType = "other";

    /** 当前上下文. */
    public static Context context = null;

    /**
     * 当网络状态改变时通知
     */
    public static interface INetworkStatusChangeListener {
        /**
         * 网络状态改变（或网络切换）时调用
         * @param netType
         */
        void onNetworkStatusChanged(NetworkTypeEnum netType);
    }
    
    public static ArrayList<INetworkStatusChangeListener> listeners = new ArrayList<INetworkStatusChangeListener>();

    /**
     * 添加网络状态变化监听
     * @param nscListener
     */
    public static void addListener(INetworkStatusChangeListener nscListener) {
        synchronized (listeners) {
            listeners.add(nscListener);
        }
    }

    /**
     * 删除网络状态变化监听
     * @param nscListener
     */
    public static void removeListener(INetworkStatusChangeListener nscListener) {
        synchronized (listeners) {
            listeners.remove(nscListener);
        }
    }

    /**
     * 通知网络状态变化
     * @param netType 网络状态
     */
    private static void notifyNetworkStatusChange(NetworkTypeEnum netType) {
        // Listeners run on the caller's thread while the list lock is held; a listener that adds
        // or removes a listener during the callback changes the list mid-iteration, which makes
        // the ArrayList iterator throw ConcurrentModificationException.
        synchronized (listeners) {
            for (INetworkStatusChangeListener nscListener : listeners) {
                nscListener.onNetworkStatusChanged(netType);
            }
        }
    }

    /**
     * 初始化
     * @param context
     */
    public static void startListener(Context context) {
        // 注册联网监听
        registerNetworkReceiver(context);
        // 初始化网络类型
        checkNetworkStatus(context);
        // The context is stored only after the first check, so getHttpsProxyInfo returns null
        // until startListener has run.
        NetworkStatusHelper.context = context;
    }

    /**
     * Instance method, unlike startListener; it unregisters the shared static receiver for the
     * given context.
     */
    public void stopListener(Context context) {
        if (context != null) {
            synchronized (context) {
                context.unregisterReceiver(receiver);
            }

        }
    }

    /**
     * 获得当前网络类型.
     * @return NetworkTypeEnum 网络类型
     */
    public static NetworkTypeEnum getNetType() {
        return netType;
    }
    
    public static String getSubType () {
        return subType;
    }

    /**
     * True when getHttpsProxyInfo finds a proxy host.
     */
    public static boolean IsProxy() {
        return getHttpsProxyInfo() != null;
    }

    /**
     * 注册广播.
     * @param context
     */
    private static void registerNetworkReceiver(Context context) {
        // A null context registers nothing; a registration failure is logged and not thrown, so
        // startListener still performs the initial check.
        if (context != null) {
            synchronized (context) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // 注册广播
                try {
                    context.registerReceiver(receiver, intentFilter);
                } catch (Exception e) {
                    MsSdkLog.e(TAG, "[registerNetworkReceiver] Register connectivity receiver failed.", e);
                }
            }
        }
    }

    /** 检测网络广播Receiver. */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {

        // Every CONNECTIVITY_ACTION broadcast reruns the full check and so notifies all listeners,
        // even when the type has not changed.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络信息变化
            checkNetworkStatus(context);
        }
    };

    /**
     * 更新网络状态，安卓机型没有统一的方法，根据连接类型，相应属性判断网络类型.
     * @param context
     */
    public static void checkNetworkStatus(Context context) {
        if (context == null) {
            MsSdkLog.w(TAG, "[checkNetworkStatus] context is null.");
            return;
        }

        NetworkInfo netInfo = null;
        // Only the system service lookup happens under the context lock; classification below runs
        // unlocked.
        synchronized (context) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                netInfo = conn.getActiveNetworkInfo();
            }
        }

        if (netInfo != null) {
            // Listeners are told about this NET_NO state too; subType keeps its previous value.
            if (!netInfo.isAvailable()) {
                // 无网络
                netType = NetworkTypeEnum.NET_NO;
                MsSdkLog.i(TAG, "NO NETWORK");
            } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi网络
                netType = NetworkTypeEnum.NET_WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes map by radio technology: for example NETWORK_TYPE_HSPAP gives
                // NET_3G, NETWORK_TYPE_LTE gives NET_4G, and any subtype not listed gives
                // NET_UNKNOWN.
                switch (netInfo.getSubtype()) {
                    // 2g
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetworkTypeEnum.NET_2G;
                        break;

                    // 3g
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NetworkTypeEnum.NET_3G;
                        break;

                    // 4g
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetworkTypeEnum.NET_4G;
                        break;

                    default:
                        netType = NetworkTypeEnum.NET_UNKNOWN;
                        break;
                }

                // Extra info is upper-cased before matching, so "cmnet" becomes "CMNET" and sets
                // subType to "net"; an empty value leaves subType unchanged.
                String extraInfo = netInfo.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo)) {
                    extraInfo = extraInfo.toUpperCase(Locale.CHINESE);
                    if (extraInfo.contains("CMWAP") || extraInfo.contains("UNIWAP") || extraInfo.contains("3GWAP")
                            || extraInfo.contains("CTWAP")) {
                        subType = "wap";
                    } else if (extraInfo.contains("CMNET") || extraInfo.contains("UNINET") || extraInfo.contains("3GNET")
                            || extraInfo.contains("CTNET")) {
                        subType = "net";
                    } else {
                        subType = "other";
                    }
                }

            } else {
                // Any available connection that is neither Wi-Fi nor mobile is reported as
                // NET_UNKNOWN.
                netType = NetworkTypeEnum.NET_UNKNOWN;
            }
            
            MsSdkLog.i(TAG, "NETWORK_TYPE=" + netType + "; subType=" + subType);
        } else {
            // 获取不到网络状态视为无网络
            netType = NetworkTypeEnum.NET_NO;
            MsSdkLog.i(TAG, "NO NETWORK");
        }

        // 通知当前网络情况
        notifyNetworkStatusChange(netType);
    }

    @SuppressWarnings("deprecation")
    public static HttpHost getHttpsProxyInfo() {
        if (context == null) {
            return null;
        }

        HttpHost host = null;
        // Before Honeycomb the proxy comes from android.net.Proxy and only for an available mobile
        // connection; from Honeycomb on it comes from the https.proxyHost and https.proxyPort
        // system properties.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            NetworkInfo ni = null;
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A failed lookup is logged and leaves ni null, which yields no proxy.
                ni = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                MsSdkLog.e(TAG, "[getHttpsProxyInfo] get ConnectivityManager failed.", e);
            }
            if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int port = android.net.Proxy.getDefaultPort();

                // A null default host yields null even on a mobile connection.
                if (proxyHost != null) {
                    host = new HttpHost(proxyHost, port);
                }
            }
        } else {
            String httpsproxyhost = System.getProperty("https.proxyHost");
            String proxyport = System.getProperty("https.proxyPort");
            if (!TextUtils.isEmpty(httpsproxyhost)) {
                // A set host with a missing or non-numeric https.proxyPort makes parseInt throw
                // NumberFormatException out of this method and out of IsProxy.
                int port = Integer.parseInt(proxyport);
                host = new HttpHost(httpsproxyhost, port);
            }
        }
        return host;
    }
}
