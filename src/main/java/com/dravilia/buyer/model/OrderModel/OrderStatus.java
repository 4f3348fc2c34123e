/*
 * One step of an order's status history: a status label, a second label and the time of the
 * action.
 */
package com.dravilia.buyer.model.OrderModel;

public class OrderStatus {
    public String orderStatusString; //    订单状态名字
    public String orderStatusStringOther; //    订单状态名字（坑）
    public String actionTime; //    订单状态时间
}
