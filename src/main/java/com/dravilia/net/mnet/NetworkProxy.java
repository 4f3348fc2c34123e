/*
 * Runs requests on a thread pool. asyncRequest turns a request into a RequestTask through the
 * subclass's buildTask and submits it. syncRequest reuses that path with no listener or handler
 * and then blocks for the result. The executor is taken from ThreadPoolExecutorFactory on first
 * use, and construction initializes NetworkSdkSettings with the context.
 */
package com.dravilia.net.mnet;

import android.content.Context;
import android.os.Handler;

import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.Network;
import com.dravilia.net.channel.NetworkListener;
import com.dravilia.net.channel.Request;
import com.dravilia.net.channel.Response;
import com.dravilia.net.task.RequestTask;
import com.dravilia.net.task.ThreadPoolExecutorFactory;
import com.dravilia.net.util.NetworkSdkSettings;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: NetworkProxy
 * @Description: 网络代理，将请求任务提交到线程池执行
 */
public abstract class NetworkProxy implements Network {
	private static final String TAG = "mNet.NetworkProxy";
	private Context mContext;

	private ThreadPoolExecutor executor;

	public NetworkProxy(Context context) {
		this.mContext = context;
		NetworkSdkSettings.init(context);
	}

	@Override
	public Response syncRequest(Request request) {
		Response result = null;

		// If submission failed the future is null; the exception from calling get on it is caught
		// below, so the method returns null.
		Future<Response> future = asyncRequest(request, null, null);
		try {
			// Waits at most 20 seconds, and a timeout, an interruption or a task failure is logged
			// and yields null.
			result = future.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			MsSdkLog.e(TAG, "Excuting HttpTask failed.", e);
		}
		return result;
	}

	@Override
	public Future<Response> asyncRequest(Request request, NetworkListener listener, Handler handler) {
		Future<Response> future = null;
		final RequestTask task = buildTask(request, listener, handler);

		// The pool is fetched lazily on the first request and reused afterwards.
		if (executor == null) {
			executor = ThreadPoolExecutorFactory.getDefaultThreadPoolExecutor();
		}
		try {
			future = executor.submit(task);
		} catch (Exception e) {
			MsSdkLog.e(TAG, "submit task error:", e);
		}
		return future;
	}

	/**
	 * Subclasses decide how a request, listener and handler become the task the pool runs.
	 */
	protected abstract RequestTask buildTask(Request request, NetworkListener listener, Handler handler);
}
