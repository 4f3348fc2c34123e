/*
 * Keeps one process-wide map of string state, filled once by init with the IMEI, IMSI, device id
 * and user-agent from PhoneInfo. Any caller can then read and change it through setValue, getValue
 * and removeKey. init runs under a lock and sets a volatile flag, so repeated or concurrent calls
 * fill the map only once. A null context or a failure in initPhoneInfo leaves the flag false, so a
 * later call tries again. The map accessors take no lock and can run before init, returning null
 * for keys not yet set.
 */
package com.dravilia.xstate;

import android.content.Context;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.xstate.util.PhoneInfo;
import com.dravilia.xstate.util.XStateConstants;

import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p/>
 * Description: 即时系统状态信息类
 */
public class XState {
    private static final String TAG = "ApiSDK.XState";

    /**
     * Set by the first init call that gets a non-null context, even if initPhoneInfo then fails;
     * until then getContext returns null.
     */
    private static Context context;

    /**
     * Hashtable synchronizes each single call and rejects null keys and values with an exception.
     * A null from PhoneInfo therefore makes initPhoneInfo throw, and setValue checks both
     * arguments for the same reason.
     */
    private static final Hashtable<String, String> xStateInfo  = new Hashtable<String, String>();

    private static volatile boolean isInit = false;

    private static Lock lock = new ReentrantLock();

    /**
     * 初始化，主要初始化用户手机相关信息
     * @param context 上下文
     */
    public static void init(Context context) {
        // The flag is checked inside the lock, so two threads calling at once cannot both run
        // initPhoneInfo.
        lock.lock();
        try {
        if (isInit) { return; }

        if (context != null) {
            XState.context = context;
        } else {
            MsSdkLog.e(TAG, "parameter context for init(Context context) is null.");
            return;
        }

        initPhoneInfo(context);
        isInit = true;
        MsSdkLog.i(TAG, "[init] init XState OK, isInit=" + isInit);
        } catch (Exception e) {
            MsSdkLog.e(TAG, "[XState] init error.", e);
        } finally {
            lock.unlock();
        }
    }

    public static Context getContext(){
        return context;
    }

    /**
     * 设置即时状态信息
     * @param key
     * @param value
     */
    public static void setValue(String key, String value) {
        // Skipping nulls avoids the Hashtable exception; a repeated key overwrites the previous
        // value.
        if (key != null && value != null) {
            xStateInfo.put(key, value);
            MsSdkLog.d(TAG, "set XStateInfo success. " + key + "=" + value);
        } else {
            MsSdkLog.d(TAG, "set XStateInfo failed. " + key + "=" + value);
        }
    }

    /**
     * 获取XState实例的属性
     * @param key 属性名
     * @return 属性值，如果key不存在则为null
     */
    public static String getValue(String key){
        return key!=null ? xStateInfo.get(key) : null;
    }

    /**
     * 从XState中移除Key
     * @param key
     * @return 如果存在该Key则返回被删除的对应的值，否则返回null
     */
    public static String removeKey(String key) {
        if (key != null) {
            MsSdkLog.d(TAG, "remove XStateInfo. key=" + key);
            return xStateInfo.remove(key);
        } else {
            return null;
        }
    }

    /**
     * 初始化手机的基本信息
     * @param context
     */
    private static void initPhoneInfo(Context context) {
        try {
            xStateInfo.put(XStateConstants.KEY_IMEI, PhoneInfo.getImei(context));
            xStateInfo.put(XStateConstants.KEY_IMSI, PhoneInfo.getImsi(context));
            xStateInfo.put(XStateConstants.KEY_DEVICE_ID, PhoneInfo.getDeviceId(context));
            xStateInfo.put(XStateConstants.KEY_UA, PhoneInfo.getPhoneBaseInfo(context));
        } catch (Exception e) {
            // Rethrown so that init stays undone and a later init call tries again.
            MsSdkLog.e(TAG, "initPhoneInfo error", e);
            throw e;
        }

        // Reached only after all four puts succeed, so each value read back for this debug log is
        // the one just stored.
        new MsSdkLog(TAG)
                .append(";\n").append(XStateConstants.KEY_IMEI).append("=").append(XState.getValue(XStateConstants.KEY_IMEI))
                .append(";\n").append(XStateConstants.KEY_IMSI).append("=").append(XState.getValue(XStateConstants.KEY_IMSI))
                .append(";\n").append(XStateConstants.KEY_DEVICE_ID).append("=").append(XState.getValue(XStateConstants.KEY_DEVICE_ID))
                .append(";\n").append(XStateConstants.KEY_UA).append("=").append(XState.getValue(XStateConstants.KEY_UA))
                .append(";\n").d();
    }
}
