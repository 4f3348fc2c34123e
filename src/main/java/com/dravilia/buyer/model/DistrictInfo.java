/*
 * Holds the data for a district; status and isActive are boxed integer codes and may be null.
 */
package com.dravilia.buyer.model;

public class DistrictInfo {
    public Integer districtId;
    public String name;
    public Integer status;
    public String city;
    public Integer shopCount;
    public Integer basisPrice;
    public Integer ricePrice;
    public Integer isActive; //是否已经激活过
}
