/*
 * Forwards one request's network events (response code, received data slices and finish) to a
 * caller's NetworkListener. The listener is wrapped in NetListenerWrapper, so only the callback
 * interfaces it implements get called. Each event is packed into a Runnable that runs on the given
 * Handler or inline, and every Runnable catches and logs listener exceptions so they do not reach
 * the calling network code. Each callback also carries the request's context object from
 * RequestWrapper.
 */
package com.dravilia.net.mnet;

import android.os.Handler;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.NetworkListener;
import com.dravilia.net.entity.DefaultFinishEvent;
import com.dravilia.net.entity.DefaultProgressEvent;

import java.util.List;
import java.util.Map;

public class NetCallbackForward {

    private static final String TAG = "mNet.NetCallbackForward";
    /**
     * Stays null when no listener was given, and each event method then only logs.
     */
    private NetListenerWrapper mListenerWrapper;
    private RequestWrapper request;

    private Handler mHandler;

    public NetCallbackForward(RequestWrapper request, NetworkListener listener, Handler handler) {
        this.request = request;
        if (listener != null) {
            mListenerWrapper = new NetListenerWrapper(listener);
        }
        mHandler = handler;
    }

    /**
     * Parameters are final because the Runnable may run later on the handler's thread.
     */
    public void onResponseCode(final int responseCode, final Map<String, List<String>> headers) {

        MsSdkLog.d(TAG, "[onResponseCode]");
        if (mListenerWrapper != null) {
            dispatchCallBack(new Runnable() {
                @Override
                public void run() {
                    try {
                        mListenerWrapper.onResponseCode(responseCode, headers, request.getReqContext());
                    } catch (Exception e) {
                        MsSdkLog.e(TAG, "callback onResponseCode method failed.", e);
                    }
                }
            });
        }
    }

    public void onDataReceiveSize(int index, int size, int total, byte[] out) {
        MsSdkLog.d(TAG, "[onDataReceiveSize] ");
        if (mListenerWrapper != null) {
            String desc = "";
            // The progress event is filled on the calling thread before dispatch, so a posted
            // Runnable delivers the values of this call.
            final DefaultProgressEvent progress = new DefaultProgressEvent();
            progress.setSize(size);
            progress.setTotal(total);
            progress.setDesc(desc);
            progress.setIndex(index);
            progress.setBytedata(out);
            dispatchCallBack(new Runnable() {
                @Override
                public void run() {
                    try {
                        mListenerWrapper.onDataReceived(progress, request.getReqContext());
                    } catch (Exception e) {
                        MsSdkLog.e(TAG, "callback onDataReceived method failed.", e);
                    }
                }
            });
        } else {
            // This branch runs only when the wrapper is null, so the log always shows null.
            MsSdkLog.d(TAG, "progressListener:" + mListenerWrapper);
        }
    }

    public void onFinish(final DefaultFinishEvent event) {
        MsSdkLog.d(TAG, "[onFinish] ");
        if (mListenerWrapper != null) {
            dispatchCallBack(new Runnable() {
                @Override
                public void run() {
                    try {
                        mListenerWrapper.onFinished(event, request.getReqContext());
                    } catch (Exception e) {
                        MsSdkLog.e(TAG, "callback onFinished method failed.", e);
                    }
                }
            });
        }
    }

    /**
     * Posts to the handler when one was given, so the listener runs on the handler's thread.
     * Otherwise the callback runs at once on the request thread, which keeps the events in
     * their order (response code, data slices, finish).
     */
    private void dispatchCallBack(Runnable callback) {
        if (mHandler != null) {
            mHandler.post(callback);
        } else {
            callback.run();
        }
    }
}
