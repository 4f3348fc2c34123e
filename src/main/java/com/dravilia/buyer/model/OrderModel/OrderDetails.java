package com.dravilia.buyer.model.OrderModel;

import com.dravilia.buyer.model.SettingsModel.GoodsAndCount;
import com.dravilia.buyer.pay.UFAllPayInfo;

import java.util.List;

/**
 * Order progress view. comboSellPrice is always sent and need not equal payableAmount, for example
 * after couponAmount is taken off. Boxed fields stay null when the response omits them, so unbox
 * with care.
 */
public class OrderDetails {
    public String chefIcon;                             //厨师头像URL
    public String chefNickName;                         //厨师昵称
    public Integer deliveryDist;                        //配送距离(米)
    public Integer deliveryInterval;                    //配送间隔时间 单位s
    public String countDown;                              //还差xx分xx秒送达(特殊情况下)
    public String orderStatusString;                    //当前订单状态文字描述
    public Integer underwayOrderStyle;                  //0-下单中 1-制作中 2-配送中
    public UFAllPayInfo payInfo;                        //支付信息
    public Integer comboCount;                          //套餐总数
    public Integer riceNum;                             //米饭数量
    public String meatsVegetablesNumDesc;               //荤素菜数量描述
    public String shopAddress;                          //店铺地址
    public String deliveryEst;                          //预计配送时间HH:mm
    public String arrivalTime;                          //实际配送到达时间HH:mm
    public Integer couponAmount;                        //优惠金额 单位元 分占位
    public List<GoodsAndCount> goodsAndCount;           //点餐记录 key  套餐名 value 份数
    public Integer payableAmount;                       //实付金额 单位元 分占位
    public String orderId;                              // 订单Id
    public String orderPayTime;                         //下单时间 HH:mm
    public String comboGoodsDesc;                       //套餐描述
    public Integer comboSellPrice;                      //套餐价格(不论是否参加活动，都返回，与payableAmount不一定等)

    /**
     * Boolean, so a missing value arrives as null rather than false.
     */
    public Boolean isFinal;										//是否是最后一步
    public String comboName;										//套餐名称
    public String spendTime;										//花费时间

    public List<OrderStatus> orderStatusBriefInfoList;	// 订单状态信息

}
