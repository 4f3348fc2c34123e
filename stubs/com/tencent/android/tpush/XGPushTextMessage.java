// Stand-in for the Tencent XG push SDK (a push server that can't be had here): a pushed text message
// and its custom content (JSON text).
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String mCustomContent;

    XGPushTextMessage(String customContent) {
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
