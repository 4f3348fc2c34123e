package com.dravilia.api.task;

import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.channel.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Api Task Future
 *
 */
public class ApiTaskFuture implements Future<ApiResponse> {

    private static final String TAG = "ApiSDK.ApiTaskFuture";

    /**
     * The outer future yields the network future once the request task has run. Every method waits
     * on it first.
     */
    private Future<Future<Response>> future;
    private ApiInfo apiInfo;

    public ApiTaskFuture(Future<Future<Response>> future, ApiInfo apiInfo) {
        this.future = future;
        this.apiInfo = apiInfo;
    }


    /**
     * Blocks until the task has produced the network future. If that fails or yields null, true is
     * returned and nothing is cancelled. Otherwise the network request is cancelled before the
     * outer task.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (future == null) return true;
        Future<Response> netFuture = null;
        try {
            netFuture = future.get();
        } catch (InterruptedException e) {
            MsSdkLog.e(TAG, "[cancel] get task result error.", e);
        } catch (ExecutionException e) {
            MsSdkLog.e(TAG, "[cancel] get task result error.", e);
        } catch (Exception e) {
            MsSdkLog.e(TAG, "[cancel] get task result error.", e);
        }
        if (netFuture == null) return true;
        netFuture.cancel(mayInterruptIfRunning);
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * Also blocks on the outer task; a failed or null task counts as cancelled.
     */
    @Override
    public boolean isCancelled() {
        if (future == null) return true;
        Future<Response> netFuture = null;
        try {
            netFuture = future.get();
        } catch (InterruptedException e) {
            MsSdkLog.e(TAG, "[isCancelled] get task result error.", e);
        } catch (ExecutionException e) {
            MsSdkLog.e(TAG, "[isCancelled] get task result error.", e);
        } catch (Exception e) {
            MsSdkLog.e(TAG, "[isCancelled] get task result error.", e);
        }
        if (netFuture == null) return true;
        return netFuture.isCancelled();
    }

    /**
     * Blocks on the outer task; a failed or null task is reported as done.
     */
    @Override
    public boolean isDone() {
        if (future == null) return true;
        Future<Response> netFuture = null;
        try {
            netFuture = future.get();
        } catch (InterruptedException e) {
            MsSdkLog.e(TAG, "[isDone] get task result error.", e);
        } catch (ExecutionException e) {
            MsSdkLog.e(TAG, "[isDone] get task result error.", e);
        } catch (Exception e) {
            MsSdkLog.e(TAG, "[isDone] get task result error.", e);
        }
        if (netFuture == null) return true;
        return netFuture.isDone();
    }

    /**
     * Errors from the outer task are logged and swallowed, returning null. Only errors from the
     * network future propagate. There is no caching: each call waits and parses again.
     */
    @Override
    public ApiResponse get() throws InterruptedException, ExecutionException {
        ApiResponse apiResponse = null;
        if (future != null) {
            Future<Response> netFuture = null;
            try {
                netFuture = future.get();
            } catch (InterruptedException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            } catch (ExecutionException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            } catch (Exception e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            }
            if (netFuture != null) {
                Response response = netFuture.get();
                apiResponse = ResponseHelper.parseNetworkResponse(response, apiInfo);
            }
        }
        return apiResponse;
    }

    /**
     * The timeout applies only to the network future; the wait for the outer task has no bound.
     */
    @Override
    public ApiResponse get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        ApiResponse apiResponse = null;
        if (future != null) {
            Future<Response> netFuture = null;
            try {
                netFuture = future.get();
            } catch (InterruptedException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            } catch (ExecutionException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            } catch (Exception e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            }
            if (netFuture != null) {
                Response response = netFuture.get(timeout, unit);
                apiResponse = ResponseHelper.parseNetworkResponse(response, apiInfo);
            }
        }
        return apiResponse;
    }
}
