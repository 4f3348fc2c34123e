package com.dravilia.buyer.bizenum;

/**
 * 用户信息类型
 */
public enum UserInfoEnum {
    /**
     * No codes are attached, so reordering the constants changes their ordinal().
     */
    USER_INFO_ENUM_NICK_NAME,      //昵称
    USER_INFO_ENUM_GENDER          //性别

}
