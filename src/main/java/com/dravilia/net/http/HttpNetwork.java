/*
 * Plugs HTTP into NetworkProxy: buildTask wraps each Request in an HTTP/1.1 RequestWrapper,
 * creates a NetCallbackForward that relays events to the listener through the handler, and returns
 * an HttpRequestTask sharing that wrapper and forwarder.
 */
package com.dravilia.net.http;

import android.content.Context;
import android.os.Handler;

import com.dravilia.net.channel.NetworkListener;
import com.dravilia.net.channel.Request;
import com.dravilia.net.constant.ConnTypeEnum;
import com.dravilia.net.mnet.NetCallbackForward;
import com.dravilia.net.mnet.NetworkProxy;
import com.dravilia.net.mnet.RequestWrapper;
import com.dravilia.net.task.RequestTask;

/**
 * 网络连接层，Http Task Layer
 */
public class HttpNetwork extends NetworkProxy {
	private static final String TAG = "mNet.HttpNetwork";

	public HttpNetwork(Context context) {
		super(context);
	}

	@Override
	protected RequestTask buildTask(Request request, NetworkListener listener,
			Handler handler) {
		RequestWrapper config = new RequestWrapper(request, ConnTypeEnum.HTTP,
				RequestWrapper.PROTOCOL_HTTP_1_1);
		// The wrapper is shared, so redirect and retry state written by the task is what the
		// forwarder sees.
		NetCallbackForward forward = new NetCallbackForward(config,listener,handler);
		return new HttpRequestTask(config, forward);
	}	
}
