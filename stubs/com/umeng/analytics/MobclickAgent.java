// Stand-in for the Umeng analytics SDK (reporting to a server that can't be had here): every call
// is a no-op.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
    }

    public static void onKillProcess(Context context) {
    }
}
