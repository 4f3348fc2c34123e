/*
 * Flat payment data for one order: buyer, seller and order ids, the amount breakdown (order, free,
 * postage, payable), the receiving account, subject and body texts, and the fields for the payment
 * channel.
 */
package com.dravilia.buyer.model.OrderModel;

public class UFPayInfo {

	 public Integer buyerId;

	 public String orderId;

	 public Integer sellerId;
	 
	 public Integer paymentType;
	 
	 public Integer orderAmount;
	 
	 public Integer freeAmount;
	 
	 public Integer postageAmount;
	 
	 public Integer payableAmount;
	 
	 public String receiveAccount;
	 
	 public String receiveAccountName;
	 
	 public String subject;
	 
	 public String body;
	 
	 public String partner;
	 
	 public String notifyUrl;
	 
	 public String payPrivateKey;
	 
	 public String fundSn;
	 
	 public String payTimeout;
	 
	 public String payStatus;
	 
}
