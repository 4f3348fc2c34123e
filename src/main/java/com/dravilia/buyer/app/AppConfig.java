/*
 * Thin string store over the private "app_config" SharedPreferences file; every instance reads and
 * writes that same file.
 */
package com.dravilia.buyer.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置，保存在 SharedPreferences 里的键值对。
 */
public class AppConfig {
    private static final String APP_CONFIG = "app_config";

    private SharedPreferences mPreferences;

    private AppConfig(Context context) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper is made on each call; the wrappers share state only through the preferences
     * file.
     */
    public static AppConfig getAppConfig(Context context) {
        return new AppConfig(context);
    }

    /**
     * 没有该键时返回 null。
     */
    public String get(String key) {
        return mPreferences.getString(key, null);
    }

    public void set(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        mPreferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
