/*
 * Maps integer app state codes to constants and back, and turns codes it doesn't know into
 * STATUS_NONE.
 */
package com.dravilia.buyer.bizenum;

public enum AppStatusEnum {
    STATUS_NONE(-1),
    APP_STATUS_NOT_LOGIN(0),      //未登录
    APP_STATUS_ACTIVE(1),         //活动，前台
    APP_STATUS_BACKGROUND(2),     //背景，后台
    APP_STATUS_KILLED(3);         //被杀

    private Integer code = 0;

    private AppStatusEnum(Integer code) {
        this.code = code;
    }

    /**
     * The stored Integer code is unboxed before the comparison, so 3 gives APP_STATUS_KILLED and 7
     * gives STATUS_NONE.
     */
    public static AppStatusEnum createWithCode(int code){
        for(AppStatusEnum t : AppStatusEnum.values()){
            if (t.code == code){
                return t;
            }
        }

        return STATUS_NONE;
    }

    public Integer getCode() {
        return code;
    }

}
