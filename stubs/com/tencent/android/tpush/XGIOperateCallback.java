// Stand-in for the Tencent XG push SDK (a push server that can't be had here): the answer to an
// operation such as registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errorCode, String message);
}
