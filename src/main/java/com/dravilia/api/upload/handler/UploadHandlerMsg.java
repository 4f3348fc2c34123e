/*
 * Carries one callback's data to UploadCallbackHandler: the listener to call and the caller's
 * reqContext, plus either a response with optional file info for a result or a percentage for
 * progress.
 */
package com.dravilia.api.upload.handler;

import com.dravilia.api.upload.entity.RespFileInfo;
import com.dravilia.api.upload.entity.UploadResponse;
import com.dravilia.api.upload.listener.FileUploadListener;

import java.io.Serializable;

public class UploadHandlerMsg implements Serializable {

    private static final long serialVersionUID = 9196408638670689787L;

    public FileUploadListener listener;

    public UploadResponse response;

    // 返回的文件信息
    public RespFileInfo fileInfo;

    public Object reqContext;

    public int percentage;

    /**
     * No constructor here sets reqStartTime or onBgFinishTime, so they stay 0 unless assigned
     * directly.
     */
    public long reqStartTime;

    public long onBgFinishTime;

    public UploadHandlerMsg() {

    }

    /**
     * Result with file information, as the ON_SUCCESS branch reads it.
     */
    public UploadHandlerMsg(FileUploadListener listener, UploadResponse response, RespFileInfo fileInfo,
                            Object reqContext) {
        this.listener = listener;
        this.response = response;
        this.fileInfo = fileInfo;
        this.reqContext = reqContext;
    }

    /**
     * Result without file information, as for ON_ERROR, so fileInfo stays null.
     */
    public UploadHandlerMsg(FileUploadListener listener, UploadResponse response, Object reqContext) {
        this.listener = listener;
        this.response = response;
        this.reqContext = reqContext;
    }

    /**
     * Progress message: response stays null, and percentage is what onProgress receives.
     */
    public UploadHandlerMsg(FileUploadListener listener, int percentage, Object reqContext) {
        this.listener = listener;
        this.percentage = percentage;
        this.reqContext = reqContext;
    }

}
