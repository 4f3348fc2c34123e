package com.dravilia.buyer.model.OrderModel;

/**
 * feedbackType takes one of the codes 1 to 7 listed under it.
 */
public class UserFeedback {
    public Integer feedbackType;

    /* 1-送餐不及时
    2-口味不满意
    3-送餐出错
    4-讨厌灌香肠的
    5-恶心的"鸡毛、头发"
    6-悬念
    7-其它
    */
    public String comment;//反馈描述
}
