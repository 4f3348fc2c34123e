/*
 * Maps integer push message codes 0 to 14 to constants; STATUS_NONE has code -1 and is also what
 * createWithCode returns for a code it cannot match, and getCode returns the raw code.
 */
package com.dravilia.buyer.bizenum;

public enum PushEnum {
    STATUS_NONE(-1),
    USER_STAT(0),              //用户状态
    BUYER_ORDER_DETAIL(1),     //购买者订单详情
    SELLER_ORDER_DETAIL(2),    //售卖者订单详情
    SHOP_DETAIL(3),            //商铺详情
    SELLER_DRAW_MONEY(4),      //售卖者提现
    ALBUM_DETAIL(5),           //图集详情
    GOODS_PLATFORM_DOWN(6),    //商品平台下线
    BOPS_ACTIVITY_AUDIT(7),    //BOPS活动审核结果
    BOPS_SHOP_CERT_NOT_VERIFIED(8),    //商铺证件未审核
    BOPS_HEALTH_VALID_EXPIRE(9),    //健康证过期
    BOPS_HEALTH_VALID_WILL_EXPIRE(10),    //健康证即将过期通知
    BOPS_ACTIVITY_ALUMB(11),   //相册活动
    BOPS_BANNER(12),           //banner
    CHEF_COUPON_INFO(13),      //厨师优惠券信息
    BUYER_COUPON_INFO(14);     //用户优惠券信息

    /**
     * The code is stored as a primitive int, so the constructor unboxes its Integer argument once
     * and later lookups compare plain ints.
     */
    private int code;

    private PushEnum(Integer code) {
        this.code = code;
    }

    public static PushEnum createWithCode(int code){
        for(PushEnum t : PushEnum.values()){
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
