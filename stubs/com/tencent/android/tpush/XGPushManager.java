// Stand-in for the Tencent XG push SDK (a push server that can't be had here): registerPush answers
// a device token (the package name and a UUID, the same for the whole process) through the callback
// on the main looper; tags and activity hooks are no-ops, and no notification is ever clicked.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
    private static String sToken = null;

    public static synchronized void registerPush(Context context, final XGIOperateCallback callback) {
        if (sToken == null) {
            sToken = context.getPackageName() + "-" + UUID.randomUUID();
        }
        final String token = sToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void setTag(Context context, String tag) {
    }

    public static void deleteTag(Context context, String tag) {
    }

    /**
     * The notification click that opened the activity: none here.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
