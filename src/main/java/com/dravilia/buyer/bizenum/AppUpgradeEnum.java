/*
 * Maps integer upgrade codes to constants; unlike the other code enums, it has no getter for the
 * code.
 */
package com.dravilia.buyer.bizenum;

public enum AppUpgradeEnum {
    STATUS_NONE(-1),
    NO_NEW_VERSION(0),      //没有更新
    HAS_NEW_VERSION(1),     //有新版本
    MUST_UPGRADE(2);        //强制更新

    private Integer code = 0;

    private AppUpgradeEnum(Integer code) {
        this.code = code;
    }

    /**
     * Codes that match nothing return NO_NEW_VERSION, while -1 still matches STATUS_NONE.
     */
    public static AppUpgradeEnum createWithCode(int code){
        for(AppUpgradeEnum t : AppUpgradeEnum.values()){
            if (t.code == code){
                return t;
            }
        }

        return NO_NEW_VERSION;
    }

}
