package com.dravilia.api.upload.entity;

import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.entity.ApiInfo;

/**
 * 文件上传接口信息，以POST方式提交
 */
public class UploadApiInfo extends ApiInfo {

    public UploadApiInfo() {
        super("/file/upload", "1.0");
        this.requestMethod = MethodEnum.POST;
    }
}
