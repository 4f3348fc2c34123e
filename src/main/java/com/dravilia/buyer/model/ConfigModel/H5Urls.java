/*
 * Holds the addresses of two H5 pages, for coupons and income, as strings.
 */
package com.dravilia.buyer.model.ConfigModel;

public class H5Urls {
    public String couponUrl;                //优惠券描述说明

    public String incomeUrl;                //收入统计的H5页面

}
