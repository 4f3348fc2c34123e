/*
 * Pairs a goods name with a count; the no-argument constructor leaves both null, and the other one
 * sets both.
 */
package com.dravilia.buyer.model.SettingsModel;

public class GoodsAndCount {
	public String key;     //	    商品名称
	public Integer value;   //	    商品份数

    public GoodsAndCount() {
    }

    public GoodsAndCount(final String key, final Integer value) {
        this.key = key;
        this.value = value;
    }
}
