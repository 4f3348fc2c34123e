/*
 * Presents an API call as a Future of ApiResponse in one of two modes. It either already holds a
 * response, such as a validation error, or wraps the network Future, whose Response ResponseHelper
 * parses on the first successful get and then caches. cancel, isCancelled and isDone delegate to
 * the network future when there is one. Without one, the call counts as finished and not
 * cancelled.
 */
package com.dravilia.api.task;

import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.util.ResponseHelper;
import com.dravilia.net.channel.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Api Future
 *
 */
public class ApiFuture implements Future<ApiResponse> {

    /**
     * Once non-null, both get methods return it without touching the network future.
     */
    private ApiResponse apiResponse = null;
    private ApiInfo apiInfo;
    private Future<Response> future;

    public ApiFuture(ApiResponse apiResponse, ApiInfo apiInfo) {
        this.apiResponse = apiResponse;
        this.apiInfo = apiInfo;
    }

    public ApiFuture(Future<Response> future, ApiInfo apiInfo) {
        this.future = future;
        this.apiInfo = apiInfo;
    }

    /**
     * A response set here is returned by later get calls and skips parsing the network Response.
     */
    public void setApiResponse(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // With no network future there is nothing to stop, so cancel reports success.
        return (future == null)?true:future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return (future == null)?false:future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return (future == null)?true:future.isDone();
    }

    @Override
    public ApiResponse get() throws InterruptedException, ExecutionException {
        // Parsing happens only while the field is null; after a non-null result, repeated get
        // calls return the same object.
        if (null == apiResponse && future != null) {
            Response response = future.get();
            apiResponse = ResponseHelper.parseNetworkResponse(response, apiInfo);
        }
        return apiResponse;
    }


    @Override
    public ApiResponse get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (null == apiResponse && future != null) {
            // A TimeoutException leaves apiResponse null, so a later get can wait again.
            Response response = future.get(timeout, unit);
            apiResponse = ResponseHelper.parseNetworkResponse(response, apiInfo);
        }
        return apiResponse;
    }
}
