/*
 * Response to an order update: it repeats orderId, userType and action and adds success, pay type,
 * version and client details.
 */
package com.dravilia.buyer.model.OrderModel;

/**
 * UpdateOrder的返回结果.
 */
public class UpdateOrderResultInfo {

    public String orderId;
    // 目前只会操作者为1 [买家]
    public Integer userType;
    public String action; // cancel | deliver | accept | refuse

    public Boolean success;
    public Integer payType;

    public String apiVersion;
    public Integer buyerId;
    public Boolean hasWarning;
    public String flowVersion;
    public String clientType;

    public UpdateOrderResultInfo(){

    }

    /**
     * Sets only the three repeated fields; success, payType and the rest stay null.
     */
    public UpdateOrderResultInfo(String orderId,Integer userType,String action){
        this.orderId = orderId;
        this.userType = userType;
        this.action = action;
    }

}
