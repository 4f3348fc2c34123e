/*
 * Routes error results to listener wrappers: one overload hands an API response to onSystemError,
 * the other hands an upload response to onError, each passing the caller's request context through
 * unchanged and doing nothing when the listener is null.
 */
package com.dravilia.api.util;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.listener.ApiListenerWrapper;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.listener.FileUploadListenerWrapper;

public class ApiCallbackHelper {

    
    /**
      * 返回错误信息
      * 
      * @param listener 监听器
      * @param apiResponse 返回结果
      * @param reqContext 回调请求对象
     */
    public static void callBack (ApiListenerWrapper listener, ApiResponse apiResponse, Object reqContext) {        
        if(listener != null) {
            listener.onSystemError(apiResponse, reqContext);
        }
    }
    
    public static void callBack(FileUploadListenerWrapper listener, UploadResponse response, Object reqContext) {
        if(listener != null){
            listener.onError(response, reqContext);
        }
    }
    
}
