/*
 * Maps integer payment platform codes to constants; codes it doesn't know, such as 0 or 3, return
 * STATUS_NONE.
 */
package com.dravilia.buyer.bizenum;

/**
 * 支付平台
 */
public enum PayPlatformEnum {
    STATUS_NONE(-1),
    ALIPAY(1),           //支付宝
    WECHAT(2);           //微信

    private Integer code = 0;

    private PayPlatformEnum(Integer code) {
        this.code = code;
    }

    public static PayPlatformEnum createWithCode(int code){
        for(PayPlatformEnum t : PayPlatformEnum.values()){
            if (t.code == code){
                return t;
            }
        }

        return STATUS_NONE;
    }

    /**
     * Unboxes the stored Integer code; every constant passes one to the constructor, so this
     * cannot be null.
     */
    public int getCode() {
        return code;
    }
}
