/*
 * Converts integer district status codes to constants and back; createWithCode returns STATUS_NONE
 * for any code outside -1 to 5.
 */
package com.dravilia.buyer.bizenum;

public enum DistrictStatusEnum {
    STATUS_NONE(-1),
    STATUS_DISTRICT_IS_NOT_OPEN(0),         //商区未开通
    STATUS_NOT_BISINESS_DAY(1),
    STATUS_IS_NOT_START_BOOK(2),            //没有开启预约
    STATUS_IS_START_BOOK(3),                //开启预约
    STATUS_IS_START_ORDER(4),               //开启订购
    STATUS_IS_STOP_ORDER(5);                //关闭订购


    /**
     * Each constant sets this once through the constructor, so getCode never returns null.
     */
    private Integer code;

    private DistrictStatusEnum(Integer code) {
        this.code = code;
    }

    public static DistrictStatusEnum createWithCode(int code){
        for(DistrictStatusEnum t : DistrictStatusEnum.values()){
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
