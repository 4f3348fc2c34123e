/*
 * Record holding an id, a name, a city code, an image URL and an H5 URL.
 */
package com.dravilia.buyer.model;

public class OperatingInfo {
    public Integer operationId;
    public String imgUrl;
    public String h5Url;
    public Integer cityCode;
    public String name;
}
