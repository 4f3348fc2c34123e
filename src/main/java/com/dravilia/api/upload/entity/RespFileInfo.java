package com.dravilia.api.upload.entity;

/**
 * 文件上传返回的文件信息，由返回的data数组的第一个元素绑定
 */
public class RespFileInfo {
}
