package com.dravilia.buyer.bizenum;

/**
 * 商铺信息类型
 */

public enum ShopInfoEnum {
    /**
     * No codes are attached; constants are told apart only by name() and ordinal().
     */
    SHOP_INFO_ENUM_HOME_TOWN,          //家乡
    SHOP_INFO_ENUM_GENDER,             //性别
    SHOP_INFO_ENUM_CONTACT_PHONE,      //联系方式
    SHOP_INFO_ENUM_ADDRESS,            //地址
    SHOP_INFO_ENUM_ANNOUNCEMENT,       //公告
    SHOP_INFO_ENUM_CHEFNICKNAME        //厨师昵称
}
