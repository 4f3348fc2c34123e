/*
 * A shop id with boxed coordinates, which may be null.
 */
package com.dravilia.buyer.model;

public class ShopPoiInfo {
    public Integer shopId;
    public Double lng;
    public Double lat;
}
