// Stand-in for the Tencent XG push SDK (a push server that can't be had here): a clicked
// notification and its custom content (JSON text). The stand-in shows no notifications, so
// XGPushManager.onActivityStarted never hands one out.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String mCustomContent;

    XGPushClickedResult(String customContent) {
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
