/*
 * Login result fields for the user and their shop; boxed ids and counts may be null, while hasShop
 * and isTaskFinish default to false.
 */
package com.dravilia.buyer.model;

public class UserLoginResult {
    public String nickname;    //昵称
    public Integer shopId;     //商铺ID
    public String phoneNumber; //电话号码
    public boolean hasShop;    //是否有商铺
    public String photo;       //头像
    public Integer type;       //类型
    public Integer userId;     //用户ID
    public boolean isTaskFinish;
    public Integer gender;
    public Integer restNickNameModifyCount; //昵称剩余修改次数
    public String shopName;
}
