/*
 * Maps integer user type codes to constants; createWithCode returns STATUS_NONE for codes it
 * doesn't know, and getCode unboxes the stored code.
 */
package com.dravilia.buyer.bizenum;

/**
 * 用户类型
 */
public enum UserTypeEnum {
    STATUS_NONE(-1),
    USER_TYPE_ENUM_BUYYER(1),       //买家
    USER_TYPE_ENUM_SELLER(2),       //卖家
    USER_TYPE_ENUM_DISTRIBUTION(3); //楼长

    private Integer code;

    private UserTypeEnum(Integer code) {
        this.code = code;
    }

    /**
     * For example, 2 gives USER_TYPE_ENUM_SELLER and 0 gives STATUS_NONE.
     */
    public static UserTypeEnum createWithCode(int code){
        for(UserTypeEnum t : UserTypeEnum.values()){
            if (t.code == code){
                return t;
            }
        }

        return STATUS_NONE;
    }

    public int getCode() {
        return code;
    }
}
