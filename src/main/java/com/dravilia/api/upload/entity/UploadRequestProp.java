package com.dravilia.api.upload.entity;

import com.dravilia.api.entity.ApiRequestProp;

/**
 * 文件上传请求属性
 */
public class UploadRequestProp extends ApiRequestProp {
}
