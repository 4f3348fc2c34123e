/*
 * One coupon: its serial, denomination, status, the start and end of its use window as strings,
 * use condition, title, link and type.
 */
package com.dravilia.buyer.model.SettingsModel;

public class Coupon {
	
	public String couponSn;
	
	public boolean isRead; //本地的属性,标识了是否已经查看过了
	
	public Integer denomination;
	
	public Integer status;
	
	public long couponId;
	
	public String desc;
	
	public String useEndTimeStr;
	
	public String title;
	
	public String useStartTimeStr;
	
	public Integer useCondition;
	
	public String url;
	
	public Integer type;
}
