/*
 * Data returned for a placed order: its id and payment details, pay type, the checkCode outcome,
 * extra rice count, the warning flag and countdown, and the seller, shop and buyer identity.
 * Several fields are boxed, so any of them may be null when absent.
 */
package com.dravilia.buyer.model.OrderModel;

import com.dravilia.buyer.pay.UFAllPayInfo;

public class OrderInfo {
    public String orderId;
    public UFAllPayInfo payInfos;
    public Integer payType;
    public Integer checkCode;
    //0 正常
    //1 个人已餐补助金额超过pay1Should,只需要第三方支付额度pay3Should
    //2 个人个人补助金额超过pay2Should,但未超过pay3Should
    //3 其它情况 只需要第三方支付额度pay3Should
    public Integer addiRiceCount;
    //超出套餐数目的加饭数
    public Boolean hasWarning; //是否有超额订餐提示
    public String countDown; //倒计时
    public String flowVersion;
    public boolean success;
    public Boolean isSimple;
    public Long sellerId;
    public Long shopId;
    public String shopName;
    public Integer buyerId;
    public Integer errGoodsNum;
}
