/*
 * Holds one recommended combo order in public fields, grouping its pricing, delivery, shop, chef
 * and goods details, and has no behaviour of its own.
 */
package com.dravilia.buyer.model;

import com.dravilia.buyer.model.SettingsModel.GoodsAndCount;

import java.util.List;

public class ComboRecommendInfo {
    /**
     * Amounts, counts and ids are boxed, so any of them may be null if never filled in; check them
     * before doing arithmetic or unboxing.
     */
    public Integer couponAmount;              //优惠券金额
    public Integer payableAmount;             //应付金额
    public String deliveryDist;               //配送距离
    public String deliveryEst;                //配送预计时间
    public Integer addiRicePrice;             //加饭价格
    public String sellerAddrDesc;             //卖家地址描述
    public String buyerAddrDesc;              //买家地址描述
    public Long orderRecomComboId;
    public Long shopComboId;                  //商铺套餐编码
    public String comboGoodsDesc;             //套餐商品描述
    public Integer comboRiceCount;            //主食数量
    public Long shopId;
    public String comboName;
    public Integer comboSellPrice;            //售卖价
    public Long buyerAddressId;
    public Integer couponType;                // 优惠券类型
    public Integer comboCount;                //套餐数量
    public Integer deliveryInterval;
    public String shopFlavor;
    public String chefPic;
    public String chefTitle;
    /**
     * The goods in the combo with their counts, as SettingsModel.GoodsAndCount entries; this list
     * may be null.
     */
    public List<GoodsAndCount> goodsAndCount;
    public String meatsVegetablesNumDesc;
}
