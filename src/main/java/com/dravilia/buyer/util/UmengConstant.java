/*
 * Holds the string names of analytics events (EVENT_ prefix) and of the attribute keys attached to
 * them (KEY_ prefix) used across the app. Each constant is a static final String, so callers refer
 * to these names instead of retyping the literals. The values are the identifiers sent with each
 * event, so changing one changes the name under which that event or attribute is recorded.
 */
package com.dravilia.buyer.util;

/**
 * Only static constants are declared here and the class is final, so it is never subclassed.
 */
public final class UmengConstant {

	public static final String EVENT_MAIN_CLICK="main_click";				//主界面点击

	public static final String KEY_CATEGORY="category";						//食物证类型
	public static final String KEY_DISTRICT="district";						//行政区
	public static final String KEY_CLICK_COUNT="click_count";				//食物证在主界面的点击次数
	public static final String KEY_RESULT_NUMBER="result_number";
	
	public static final String EVENT_COMBO_CLICK="combo_click";				//套餐-点击
	
	public static final String KEY_STOCK_LOW="stock_low";					//库存不足
	
	public static final String EVENT_RECMD_CLICK="recmd_click";				//排骨神算-点击
	public static final String EVENT_RECMD_CLICK_2="recmd_click_2";
	public static final String EVENT_RECMD_CHANGE="recmd_change";			//排骨神算-选菜
	public static final String EVENT_RECMD_REFRESH="recmd_refresh";			//排骨神算-换一批
	public static final String EVENT_RECMD_CANCEL="recmd_cancel";			//排骨神算-返回
	
	public static final String EVENT_SET_TASTE_REFRESH="set_taste_refresh";		//口味设置-换一批
	
	public static final String EVENT_ORDER_PLACE="order_place";				//生成订单
	public static final String EVENT_ORDER_CANCEL="order_cancel";			//取消（返回）不生成订单
	
	public static final String EVENT_ADD_ADDR_GO="add_addr_go";				//添加地址-不能配送
	public static final String EVENT_ADD_ADDR_CANCEL="add_addr_cancel";		//添加地址-返回
	
	public static final String KEY_DELIVERY_TIME="delivery_time";
	public static final String KEY_COMBO="combo";	
	
	public static final String EVENT_PAY_SUC="pay_suc";						//支付成功
	public static final String EVENT_PAY_FAIL="pay_fail";					//支付失败
	public static final String EVENT_PAY_CANCEL="pay_cancel";				//取消支付
}
