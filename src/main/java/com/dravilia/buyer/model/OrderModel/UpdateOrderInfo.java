/*
 * Request parameters for updating an order: which order, who acts on it and which action to take.
 */
package com.dravilia.buyer.model.OrderModel;

/**
 * UpdateOrder的请求参数.
 */
public class UpdateOrderInfo {

	public String orderId;
	
	// 目前只会操作者为1 [买家]
	public Integer userType;

	public String action; // cancel | deliver | accept | refuse

	public UpdateOrderInfo() {
		// default
	}

	/**
	 * Sets all three fields; the no-argument constructor leaves them null.
	 */
	public UpdateOrderInfo(String orderId, Integer userType,  String action) {
		super();
		this.orderId = orderId;
		this.userType = userType;
	
		this.action = action;
	}

}
