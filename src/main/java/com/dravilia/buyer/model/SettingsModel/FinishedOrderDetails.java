package com.dravilia.buyer.model.SettingsModel;

import java.util.List;

/**
 * Finished order view; all times are HHmm strings.
 */
public class FinishedOrderDetails {
	public String orderId;									// 订单Id
	public List<FinishedOrderStatus> orderStatusBriefInfoList;	// 订单状态信息
	public String placeOrderTime;							// HHmm
	public Integer comboSellPrice;							// 金额
	public Integer payableAmount;							// 实付
	public String arrivalTime;								// HHmm
	public String comboName;								// 套餐名称
	// count
	public List<GoodsAndCount> goodsAndCount;				// 点餐
	public Integer couponAmount;							// 优惠
	// receiver
	public String buyerName;
	public String buyerPhone;
	public String buyerAddress;
	// cur order type
	public Integer historyOrderDetailType; //000000 无保险箱的 默认
																// 000001 有保险箱：且未领取
																// 000002 有保险箱：且已领取
																// 000010 有评价
}
