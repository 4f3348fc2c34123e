/*
 * Pairs each package code with a display label; createWithCode resolves a code and falls back to
 * STATUS_NONE, whose label is empty.
 */
package com.dravilia.buyer.bizenum;

public enum PackageTypeEnum {
    STATUS_NONE(0,""),
    NORMAL_PACKAGE(1,"人民优饭"),                //人民优饭
    CEO_PACKAGE(2,"CEO套餐"),                //CEO套餐
    WHITE_COLLAR_PACKAGE(3,"白领小饭桌"),          //白领小饭桌
    PEOPLE_COMMUNE(4,"人民公社");            //人民公社

    private int code = 0;
    private String type;

    private PackageTypeEnum(int code,String type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    /**
     * This overloads Object.equals rather than overriding it; a null status gives false, and any
     * other value goes to the int version, so CEO_PACKAGE.equals(2) is true.
     */
    public boolean equals(Integer status) {
        return status == null? false:equals(status.intValue());
    }

    public boolean equals(int status) {
        return this.code == status? true:false;
    }

    public static PackageTypeEnum createWithCode(int code){
        for(PackageTypeEnum t : PackageTypeEnum.values()){
            if (t.code == code){
                return t;
            }
        }

        return STATUS_NONE;
    }

}
