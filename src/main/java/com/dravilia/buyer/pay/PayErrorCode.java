/*
 * Keeps the integer result codes for payment outcomes as named constants, so that callers compare
 * a returned status against names rather than raw numbers.
 */
package com.dravilia.buyer.pay;

public class PayErrorCode {
	/**
	 * 支付成功
	 */
	public static final int ZFB_PAY_SUCCESS = 9000;
	/**
	 * 支付失败
	 */
	public static final int ZFB_PAY_Failure = 4000;
	/**
	 * 订单正在处理中
	 */
	public static final int ZFB_PAY_ORDER_DEAL_WITH = 8000;
	/**
	 * 用户取消
	 */
	public static final int ZFB_PAY_USER_CANCEL = 6001;
	/**
	 * 网络连接出错
	 */
	public static final int ZFB_PAY_NETWORK_ERROR = 6002;
}
