/*
 * Holds a phone number, a captcha and an auth token as strings.
 */
package com.dravilia.buyer.model;

public class PhoneAuth {
    public String phoneNo;  //手机号
    public String captcha;  //验证码
    public String authToken; //授权token
}
