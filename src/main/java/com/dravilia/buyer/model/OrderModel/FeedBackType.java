/*
 * One feedback category: a numeric id plus its name.
 */
package com.dravilia.buyer.model.OrderModel;

public class FeedBackType {
    public Integer feedBackId; //反馈id
    public String feedBackName; //反馈名称
}
