/*
 * Counts of underway, delivery and new orders as boxed Integers, plus a primitive read flag.
 */
package com.dravilia.buyer.model;

/**
 * 用户状态
 */
public class UserStat {
    public boolean underwayOrderRead;          //正在进行的订单是否查看过
    public Integer underwayOrder;              // 正在进行
    public Integer deliveryOrder;              // 配送
    public Integer newOrder;                   // 新订单
}
