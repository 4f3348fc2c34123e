/*
 * Payment data for one channel: buyer and seller ids, the amount breakdown, the receiving account,
 * subject and body texts, and the channel fields. UFAllPayInfo holds one of these per channel.
 */
package com.dravilia.buyer.pay;

public class MSPayInfo {
	public String payStatus;//可能为空
	public Integer sellerId;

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

	public Integer buyerId;

	public Integer paymentType;
}
