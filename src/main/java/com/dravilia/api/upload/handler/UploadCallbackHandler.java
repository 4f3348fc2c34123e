/*
 * Delivers upload callbacks on the main thread. A task posts a Message whose obj is an
 * UploadHandlerMsg and whose what is one of the ON_* codes, and handleMessage() calls the matching
 * listener method. Only success, error and progress are dispatched; the other codes reach the
 * default branch and do nothing.
 */
package com.dravilia.api.upload.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravilia.api.upload.listener.FileUploadProgressListener;
import com.dravilia.common.util.log.MsSdkLog;

public class UploadCallbackHandler extends Handler {
    private static final String TAG = "ApiSDK.UploadCallbackHandler";
    /**
     * 请求返回响应头数据回调
     */
    public static final int ON_HEADER = 1;
    /**
     * 服务器接收到请求返回的部分数据
     */
    public static final int ON_DATA_RECEIVED = 2;
    /**
     * 成功返回数据回调
     */
    public static final int ON_SUCCESS = 3;
    /**
     * 请求无响应、网络不通、其他系统性错误
     */
    public static final int ON_SYSTEM_ERROR = 4;
    /**
     * 返回错误数据回调
     */
    public static final int ON_ERROR = 5;
    /**
     * 请求进度返回回调
     */
    public static final int ON_PROGRESS = 6;

    /**
     * 同步锁对象
     */
    public static final Object syncLock = new Object();

    /**
     * Binding to the main looper makes every listener callback run on the UI thread, whichever
     * thread sent the message.
     */
    public UploadCallbackHandler() {
        // 绑定主线程的消息队列，在主线程中执行消息队列中的消息内容
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        MsSdkLog.d(TAG, "The api upload callback handler message received.");
        // A message whose payload or listener is null is logged and dropped without calling
        // anything.
        UploadHandlerMsg hMsg = (UploadHandlerMsg) msg.obj;
        if (hMsg == null) {
            MsSdkLog.e(TAG, "UploadHandlerMsg is null.");
        } else if (hMsg.listener == null) {
            MsSdkLog.e(TAG, "FileUploadListener is null.");
        } else {
            switch (msg.what) {
                case ON_SUCCESS:
                    MsSdkLog.d(TAG, "onReceive: ON_SUCCESS");
                    hMsg.listener.onSuccess(hMsg.response, hMsg.fileInfo, hMsg.reqContext);
                    break;
                case ON_ERROR:
                    MsSdkLog.d(TAG, "onReceive: ON_ERROR");
                    hMsg.listener.onError(hMsg.response, hMsg.reqContext);
                    break;
                // The listener is cast before onProgress, so progress messages need a listener
                // that implements FileUploadProgressListener.
                case ON_PROGRESS:
                    MsSdkLog.d(TAG, "onReceive: ON_PROGRESS");
                    ((FileUploadProgressListener) hMsg.listener).onProgress(hMsg.percentage, hMsg.reqContext);
                    break;
                default:
                    break;
            }
        }
    }
}
