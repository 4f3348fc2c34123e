/*
 * Passes upload progress, success and error callbacks on to a wrapped FileUploadListener by
 * packing each into an UploadHandlerMsg and sending it as a message through a new
 * UploadCallbackHandler, instead of calling the listener directly. On success, the response body
 * is parsed as a JSON array of RespFileInfo, and its first element becomes the file info that is
 * sent on.
 */
package com.dravilia.api.upload.listener;

import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.upload.entity.RespFileInfo;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.handler.UploadCallbackHandler;
import com.dravilia.api.upload.handler.UploadHandlerMsg;
import com.dravilia.api.util.ApiConvert;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.List;

public class FileUploadListenerWrapper implements FileUploadListener, FileUploadProgressListener {

    private static final String TAG = "ApiSDK.ApiListenerWrapper";
    /**
     * When this is null, every callback only logs and the event is dropped.
     */
    private FileUploadListener listener = null;

    public FileUploadListenerWrapper(FileUploadListener apiListener) {
        this.listener = apiListener;
    }

    @Override
    public void onProgress(int percent, Object context) {
        if (listener == null) {
            MsSdkLog.d(TAG, "The FileUploadListener is null.");
        } else if (listener instanceof FileUploadProgressListener) {
            UploadHandlerMsg hMsg = new UploadHandlerMsg(listener, percent, context);
            UploadCallbackHandler handler = new UploadCallbackHandler();
            handler.obtainMessage(UploadCallbackHandler.ON_PROGRESS, hMsg).sendToTarget();
        }
    }

    @Override
    public void onSuccess(UploadResponse response,RespFileInfo respFileInfo, Object context) {
        if (listener == null) {
            MsSdkLog.d(TAG, "The FileUploadListener is null.");
        } else {
            RespFileInfo fileInfo = null;
            // The file info is rebuilt from the body, so callers such as
            // UploadNetworkListenerAdapter can pass null for respFileInfo.
            List<RespFileInfo> fileInfoList = (List<RespFileInfo>) ApiConvert.jsonToOutputDO(response.getResponseBody(), ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY,RespFileInfo.class);
            // An empty or unparsable array leaves fileInfo null; for a body holding two entries,
            // only the first is delivered.
            if(fileInfoList != null && fileInfoList.size() > 0){
                fileInfo = fileInfoList.get(0);
            }
            UploadHandlerMsg hMsg = new UploadHandlerMsg(listener, response, fileInfo, context);
            UploadCallbackHandler handler = new UploadCallbackHandler();
            handler.obtainMessage(UploadCallbackHandler.ON_SUCCESS, hMsg).sendToTarget();
        }
    }

    @Override
    public void onError(UploadResponse response, Object context) {
        if (listener == null) {
            MsSdkLog.d(TAG, "The FileUploadListener is null.");
        } else {
            UploadHandlerMsg hMsg = new UploadHandlerMsg(listener, response, context);
            UploadCallbackHandler handler = new UploadCallbackHandler();
            handler.obtainMessage(UploadCallbackHandler.ON_ERROR, hMsg).sendToTarget();
        }
    }
}
