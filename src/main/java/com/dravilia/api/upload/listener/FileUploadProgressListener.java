package com.dravilia.api.upload.listener;

/**
 * 文件上传进度回调
 */
public interface FileUploadProgressListener {

    /**
     * @param percent 已上传百分比(0-100)
     */
    void onProgress(int percent, Object reqContext);
}
