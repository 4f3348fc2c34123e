/*
 * Base upload parameters; valid() accepts every instance unless a subclass overrides it.
 */
package com.dravilia.api.upload.entity;

/**
 * 文件上传接口业务参数，子类的字段作为data参数提交
 */
public class ApiUploadParams {

    /**
     * 业务参数是否合法
     */
    public boolean valid() {
        return true;
    }
}
