// Stand-in for the Umeng analytics SDK (reporting to a server that can't be had here): a no-op.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
