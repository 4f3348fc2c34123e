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
     * The outer future yields the network future once the request task has run. cancel, isDone and
     * isCancelled wait on it only once it has finished; get waits on it first.
     */
    private Future<Future<Response>> future;
    private ApiInfo apiInfo;

    public ApiTaskFuture(Future<Future<Response>> future, ApiInfo apiInfo) {
        this.future = future;
        this.apiInfo = apiInfo;
    }


    /**
     * A task that has not finished is cancelled itself, so a queued request is never sent.
     * Otherwise the network future it produced is cancelled; if the task failed or yielded null,
     * true is returned and nothing is cancelled.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (future == null) return true;
        if (future.cancel(mayInterruptIfRunning)) return true;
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
        return netFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * False while the outer task has not finished; a failed or null task counts as cancelled.
     */
    @Override
    public boolean isCancelled() {
        if (future == null) return true;
        if (!future.isDone()) return false;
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
     * False while the outer task has not finished; a failed or null task is reported as done.
     */
    @Override
    public boolean isDone() {
        if (future == null) return true;
        if (!future.isDone()) return false;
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
     * An interrupt or a failure of the outer task is logged and thrown; other errors from it are
     * logged and swallowed, returning null. There is no caching: each call waits and parses again.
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
                throw e;
            } catch (ExecutionException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
                throw e;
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
     * The timeout covers the wait for the outer task and the network future together.
     */
    @Override
    public ApiResponse get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        ApiResponse apiResponse = null;
        if (future != null) {
            long deadline = System.nanoTime() + unit.toNanos(timeout);
            Future<Response> netFuture = null;
            try {
                netFuture = future.get(timeout, unit);
            } catch (InterruptedException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
                throw e;
            } catch (ExecutionException e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
                throw e;
            } catch (TimeoutException e) {
                throw e;
            } catch (Exception e) {
                MsSdkLog.e(TAG, "[get] get task result error.", e);
            }
            if (netFuture != null) {
                Response response = netFuture.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
                apiResponse = ResponseHelper.parseNetworkResponse(response, apiInfo);
            }
        }
        return apiResponse;
    }
}
