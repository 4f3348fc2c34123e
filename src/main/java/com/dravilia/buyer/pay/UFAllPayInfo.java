/*
 * Bundles the platform type and the error code and message with separate payment data for the
 * wechat and alipay channels.
 */
package com.dravilia.buyer.pay;

public class UFAllPayInfo {
    public Integer platformType; //支付平台类型
    public Integer errCode; //错误码: 0: 正常, 5: 有错误
    public String errMsg;

    public MSPayInfo wechatPayInfoBO;
    public MSPayInfo alipayInfoBo;
}
