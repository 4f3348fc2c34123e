/*
 * Adapts a plain NetworkListener to all three NetworkCallback listener interfaces. Each method
 * checks with instanceof whether the wrapped listener implements the matching interface and
 * forwards the call only in that case. Calls for interfaces the listener lacks do nothing, and so
 * does every call when the listener is null.
 */
package com.dravilia.net.mnet;

import com.dravilia.net.channel.NetworkCallback;
import com.dravilia.net.channel.NetworkEvent;
import com.dravilia.net.channel.NetworkListener;

import java.util.List;
import java.util.Map;

public class NetListenerWrapper implements NetworkCallback.ResponseCodeListener, NetworkCallback.ProgressListener,
		NetworkCallback.FinishListener {
	private NetworkListener listener;

	public NetListenerWrapper(NetworkListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onResponseCode(int code, Map<String, List<String>> header, Object reqContext) {
		// Stays false unless the listener implements ResponseCodeListener and itself returns true.
		boolean rVal = false;
		if (listener != null) {
			if (listener instanceof NetworkCallback.ResponseCodeListener) {
				NetworkCallback.ResponseCodeListener responseCodeListener = (NetworkCallback.ResponseCodeListener) listener;
				rVal = responseCodeListener.onResponseCode(code, header, reqContext);
			}
		}
		return rVal;
	}

	@Override
	public void onDataReceived(NetworkEvent.ProgressEvent event, Object reqContext) {
		if (listener != null) {
			if (listener instanceof NetworkCallback.ProgressListener) {
				NetworkCallback.ProgressListener progressListener = (NetworkCallback.ProgressListener) listener;
				progressListener.onDataReceived(event, reqContext);
			}
		}
	}

	@Override
	public void onFinished(NetworkEvent.FinishEvent event, Object reqContext) {
		if (listener != null) {
			if (listener instanceof NetworkCallback.FinishListener) {
				NetworkCallback.FinishListener finishListener = (NetworkCallback.FinishListener) listener;
				finishListener.onFinished(event, reqContext);
			}
		}
	}

}
