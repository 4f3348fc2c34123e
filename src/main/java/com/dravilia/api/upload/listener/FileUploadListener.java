/*
 * Upload outcome callbacks. On success the parsed file info is passed as well, and both cases get
 * the caller's reqContext back.
 */
package com.dravilia.api.upload.listener;

import com.dravilia.api.upload.entity.RespFileInfo;
import com.dravilia.api.upload.entity.UploadResponse;

/**
 * 文件上传回调
 */
public interface FileUploadListener {

    void onSuccess(UploadResponse response, RespFileInfo fileInfo, Object reqContext);

    void onError(UploadResponse response, Object reqContext);
}
