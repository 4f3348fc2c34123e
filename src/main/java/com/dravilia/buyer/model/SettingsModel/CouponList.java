/*
 * One page of coupons together with the paging counters: current page, page size, total items and
 * total pages.
 */
package com.dravilia.buyer.model.SettingsModel;

import java.util.List;

public class CouponList {
	
	public Integer currentPage;
	
	public Integer pageSize;
	
	public Integer totalItem;
	
	public Integer totalPage;
	
	public List<Coupon> resultList;
}
