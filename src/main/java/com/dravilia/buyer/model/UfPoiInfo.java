/*
 * Point-of-interest record with address parts and primitive coordinates that default to 0.
 */
package com.dravilia.buyer.model;

public class UfPoiInfo {
    public String name;
    public String address;
    public String province;
    public String city;
    public String district;
    public double lat;
    public double lng;
    public String cityCode;
}
