package com.dravilia.api.upload.entity;

import com.dravilia.api.entity.ApiInfo;

/**
 * 文件上传接口信息
 */
public class UploadApiInfo extends ApiInfo {
}
