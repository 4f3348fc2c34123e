// Stand-in for the Tencent XG push SDK (a push server that can't be had here): the receiver the app
// extends. A broadcast of action com.tencent.android.tpush.action.PUSH_MESSAGE reaches
// onTextMessage with the broadcast's "custom_content" string extra; the other callbacks are never
// called.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.tencent.android.tpush.action.PUSH_MESSAGE".equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("custom_content")));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
}
