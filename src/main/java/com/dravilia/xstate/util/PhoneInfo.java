/*
 * Derives device identifiers and a user-agent string for XState. Each value is cached in its own
 * SharedPreferences file so later calls, including in later runs of the app, return the same
 * value. getImei, getImsi, getDeviceId, getUuId and getPhoneBaseInfo each read their cache first
 * and Base64-decode a non-blank hit. On a miss they build the value from TelephonyManager,
 * Settings, Build or random data and store it Base64-encoded through saveToCache. getDeviceId can
 * fall through to getAndroidId and then to getUuId, so it shares the UUID cache.
 * getLocalMacAddress stores plain text and also keeps a static copy; getOriginalImei,
 * getOriginalImsi and getSerialNum read live values without caching.
 */
package com.dravilia.xstate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

public class PhoneInfo {
    private static final String TAG = "ApiSDK.PhoneInfo";
    /**
     * Each of these names is used both as the preferences file name and as the key inside that
     * file.
     */
    public static final String IMEI = "apisdk_imei_new";
    public static final String DEVICE_ID = "apisdk_divice_id_new";
    public static final String UU_ID = "apisdk_uuid_new";
    public static final String BASE_INFO = "apisdk_baseinfo_new";
    public static final String IMSI = "apisdk_imsi_new";
    public static final String MAC_ADDRESS = "apisdk_mac_address";
    /**
     * An empty value means the address has not been resolved yet; once it is non-empty,
     * getLocalMacAddress returns it without any further lookup.
     */
    private static String phoneWifiAddr = "";

    /**
     * 基于当前时间以及手机型号来生成IMEI
     * 
     * @return
     */
    private static String generateImei() {
        // Builds 5 time digits, then 6 model characters, then 4 hex digits, for 15 characters in
        // all. For example, a time ending in 12345 and the model "AB 12" give "12345" + "AB1200" +
        // four hex digits. If anything throws, the partly built text is returned.
        StringBuffer imei = new StringBuffer();
        try {
            long time = System.currentTimeMillis();
            // take the last 5 digits of the current time
            String currentTime = String.valueOf(time);
            imei.append(currentTime.substring(currentTime.length() - 5));

            StringBuffer model = new StringBuffer();
            model.append(android.os.Build.MODEL.replaceAll(" ", ""));
            while (model.length() < 6) {
                model.append('0');
            }
            // take the first 6 characters of the model
            imei.append(model.substring(0, 6));

            // The generator is seeded with the same time value, so two calls in the same
            // millisecond produce the same hex digits.
            Random random = new Random(time);
            long tmp = 0L;
            // Negative values and values below 0x1000 are skipped, so the hex string has at least
            // four digits and substring(0, 4) cannot fail.
            while (tmp < 0x1000) {
                tmp = random.nextLong();
            }
            imei.append(Long.toHexString(tmp).substring(0, 4));

        } catch (Exception e) {
            MsSdkLog.e(TAG, "[generateImei] error.", e);
        }
        return imei.toString();
    }

    /**
     * 获取手机标示IMEI，生成方式如下：<br>
     * 1.优先读取SharedPreferences中缓存的IMEI<br>
     * 2.否则通过TelephonyManager获取手机IMEI，需要权限android.permission.READ_PHONE_STATE<br>
     * 3.若获取IMEI为空，则基于当前系统时间和手机型号进行创建<br>
     * 4.不足15位时前补0，经Base64编码后缓存
     * 
     * @param context 上下文
     * @return 对应的IMEI
     */
    public static String getImei(Context context) {
        String imei = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PhoneInfo.IMEI, Context.MODE_PRIVATE);
            imei = sharedPreferences.getString(PhoneInfo.IMEI, null);
            // A missing or blank cache entry leads to a fresh lookup; a non-blank one is decoded
            // in the else branch.
            if (!StringUtils.isNotBlank(imei)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
                // A blank telephony id is replaced by a value from generateImei.
                if (StringUtils.isBlank(imei)) {
                    imei = generateImei();
                }

                imei = imei.replaceAll(" ", "").trim();
                // Shorter ids are left-padded with zeros up to 15 characters, and longer ones are
                // kept as they are. For example, "12345" becomes "000000000012345".
                while (imei.length() < 15) {
                    imei = "0" + imei;
                }

                // The cache holds the Base64 form; on later calls the else branch decodes it back
                // with the platform default charset.
                saveToCache(sharedPreferences, IMEI, Base64.encodeToString(imei.getBytes(), Base64.DEFAULT));
                imei = imei.trim();
            } else {
                imei = new String(Base64.decode(imei, Base64.DEFAULT));
            }

        return imei;
    }

    /**
     * 获取IMSI：
     * 1、优先读取SharedPreferences中缓存的IMSI
     * 2、否则通过TelephonyManager获取，若为空则以当前时间+手机型号的方式生成
     * 3、不足15位时前补0，经Base64编码后缓存
     * @param context
     * @return
     */
    public static String getImsi(Context context) {
        String imsi = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PhoneInfo.IMSI, Context.MODE_PRIVATE);
        imsi = sharedPreferences.getString(PhoneInfo.IMSI, null);
        if (StringUtils.isNotBlank(imsi)) {
            imsi = new String(Base64.decode(imsi, Base64.DEFAULT));
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            if (StringUtils.isBlank(imsi)) {
                // The IMSI fallback also uses generateImei, so a generated IMSI has the same
                // 15-character shape as a generated IMEI.
                imsi = generateImei();
            }

            imsi = imsi.replaceAll(" ", "").trim();
            while (imsi.length() < 15) {
                imsi = "0" + imsi;
            }

            saveToCache(sharedPreferences, IMSI, Base64.encodeToString(imsi.getBytes(), Base64.DEFAULT));
        }

        return imsi;
    }

    /**
     * 获取手机的基础信息，包括操作系统，版本，厂商，型号和dpi等信息
     * 
     * @param context
     * @return
     */
    public static String getPhoneBaseInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BASE_INFO, Context.MODE_PRIVATE);
        String baseInfo = prefs.getString(BASE_INFO, null);
        // Once cached, the string keeps the OS version, model and density from when it was first
        // built.
        if (StringUtils.isNotBlank(baseInfo)) {
            baseInfo = new String(Base64.decode(baseInfo, Base64.DEFAULT));
            return baseInfo;
        }
        String osType = "Android";
        String machineType = "phone";
        String osVer = android.os.Build.VERSION.RELEASE;
        String manufacturer = android.os.Build.MANUFACTURER;
        String phoneModel = android.os.Build.MODEL;
        String dpi = getDpiType(context);

        // The result looks like "APISDK/" + the SDK version constant + "
        // (Android;13;phone;Maker;ModelX;xhdpi)", with the fields separated by semicolons.
        StringBuilder uaBuilder = new StringBuilder("APISDK/").append(XStateConstants.SDK_VERSION_REPLACE_VALUE);
        uaBuilder.append(" (");
        uaBuilder.append(osType).append(";");
        uaBuilder.append(osVer).append(";");
        uaBuilder.append(machineType).append(";");
        uaBuilder.append(manufacturer).append(";");
        uaBuilder.append(phoneModel).append(";");
        uaBuilder.append(dpi);
        uaBuilder.append(")");

        saveToCache(prefs, BASE_INFO,
                Base64.encodeToString(uaBuilder.toString().getBytes(), Base64.DEFAULT));

        return uaBuilder.toString();
    }

    /**
     * 根据屏幕的densityDpi返回对应的dpi类型，未知时返回hdpi
     * 
     * @param context
     * @return
     */
    private static String getDpiType(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Low density maps to "mdpi", extra-extra-extra high maps to "xxhdpi", and any density not
        // listed maps to "hdpi".
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_HIGH:
            return "hdpi";
        case DisplayMetrics.DENSITY_MEDIUM:
            return "mdpi";
        case DisplayMetrics.DENSITY_XHIGH:
            return "xhdpi";
        case DisplayMetrics.DENSITY_XXHIGH:
            return "xxhdpi";
        case DisplayMetrics.DENSITY_LOW:
            return "mdpi";
        case DisplayMetrics.DENSITY_XXXHIGH:
            return "xxhdpi";
        default:
            return "hdpi";
        }
    }

    /**
     * 获取手机标识，优先读取缓存，否则生成后缓存
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID, Context.MODE_PRIVATE);
        deviceId = prefs.getString(DEVICE_ID, null);
        if (StringUtils.isNotBlank(deviceId)) {
            deviceId = new String(Base64.decode(deviceId, Base64.DEFAULT));
        } else {
            deviceId = generateDeviceId(context);
            saveToCache(prefs, PhoneInfo.DEVICE_ID, Base64.encodeToString(deviceId.getBytes(), Base64.DEFAULT));
        }
        return deviceId;
    }

    /**
     * Picks the first usable source: the telephony id, then the Android id, then the cached random
     * UUID from getUuId.
     */
    private static String generateDeviceId(Context context) {
        String deviceId = null;
        // get imei
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        //如果IMEI为空或等于指定的模拟器固定IMEI
        if (!StringUtils.isNotBlank(deviceId) || "000000000000000".equalsIgnoreCase(deviceId)) {
            String androidId = getAndroidId(context);
            // if android_id is available
            if (StringUtils.isNotBlank(androidId) && !"9774d56d682e549c".equalsIgnoreCase(androidId)) {
                deviceId = androidId;
            } else {
                deviceId =  getUuId(context);
            }
        }

        return deviceId;
    }

    public static String getUuId(Context context) {
        String uuid = null;
        SharedPreferences prefs = context.getSharedPreferences(UU_ID, Context.MODE_PRIVATE);
        uuid = prefs.getString(UU_ID, null);
        if (StringUtils.isNotBlank(uuid)) {
            uuid = new String(Base64.decode(uuid, Base64.DEFAULT));
        } else {
            // A new random UUID is created only on a cache miss, so the value stays the same
            // across calls once it is stored.
            uuid = UUID.randomUUID().toString();
            saveToCache(prefs, PhoneInfo.UU_ID, Base64.encodeToString(uuid.getBytes(), Base64.DEFAULT));
        }
        return uuid;
    }

    /**
     * 获取WIFI的mac地址
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        if (!TextUtils.isEmpty(phoneWifiAddr)) {
            return phoneWifiAddr;
        }
        String wifiaddr = null;
        if (context == null)
            return "";

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiaddr = wifiInfo.getMacAddress();
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(PhoneInfo.MAC_ADDRESS, Context.MODE_PRIVATE);
        // A live non-empty address refreshes the cache; otherwise the last cached address is used,
        // or "" if none was ever stored.
        if (wifiaddr != null && (!"".equals(wifiaddr))) {
            saveToCache(prefs, PhoneInfo.MAC_ADDRESS, wifiaddr);
        } else {
            wifiaddr = prefs.getString(MAC_ADDRESS, "");
        }
        // An empty result is also kept here, so the next call queries the WifiManager again
        // because of the isEmpty check at the top.
        phoneWifiAddr = wifiaddr;
        return phoneWifiAddr;
    }

    /**
     * 获取手机原始IMEI
     * @param context 上下文
     * @return 手机IMEI
     */
    public static String getOriginalImei(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String original = telephonyManager.getDeviceId();
        if(original != null){
            original = original.trim();
        }
        return original;
    }

    /**
     * 获取手机原始IMSI
     * @param context 上下文
     * @return 手机IMSI
     */
    public static String getOriginalImsi(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String original = telephonyManager.getSubscriberId();
        if(original != null){
            original = original.trim();
        }
        return original;
    }

    public static String getSerialNum(){
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Calls the static SystemProperties.get by reflection with the default "unknown", so
            // the receiver argument is ignored. If reflection throws, the method returns null.
            serial = (String)get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception ignored) {
        }
        return serial;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static void saveToCache(SharedPreferences sharedPreferences, String key, String value) {
        // A null argument makes the write a silent no-op.
        if (sharedPreferences == null || key == null || value == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);

        // apply writes asynchronously and is used from API level 9 (GINGERBREAD) on; older levels
        // use the synchronous commit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
