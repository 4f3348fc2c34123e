/*
 * Response binding kinds. Both constants share the rtType string and a json flag of true. They
 * differ only in array, which tells whether data binds as a list or as a single object.
 */
package com.dravilia.api.constants;

/**
 * 接口返回数据类型
 */
public enum ResponseTypeEnum {

    /** 原始JSON，data为对象 */
    JSON_ORIGINAL_DATA_BEAN("json_orig_result", true, false),

    /** 原始JSON，data为数组 */
    JSON_ORIGINAL_DATA_ARRAY("json_orig_result", true, true);

    private String rtType;

    private boolean json;

    private boolean array;

    private ResponseTypeEnum(String rtType, boolean json, boolean array) {
        this.rtType = rtType;
        this.json = json;
        this.array = array;
    }

    public String getRtType() {
        return rtType;
    }

    public boolean isJson() {
        return json;
    }

    public boolean isArray() {
        return array;
    }
}
