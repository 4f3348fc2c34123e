/*
 * Mutable location record with public fields. The string getters return an empty string when their
 * field is null or empty, so callers can join them without null checks. The coordinate and radius
 * getters return primitives that default to 0.
 */
package com.dravilia.buyer.model;

import android.text.TextUtils;

public class Address {
    /**
     * Boxed ids and flags may stay null; only the named string getters put a default in place of
     * null.
     */
    public Long addressId;
    public Long relative;
    public String address;
    public String city;
    public String district;

    public double lat;
    public double lng;
    public float radius;
    public String cityCode;
    public String districtCode;
    public String street;
    public String streetNumber;
    public String province;
    public String provinceCode;
    public String country;
    public String countryCode;
    public String address2;
    public Integer type;
    public Boolean isDefault;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLng() {
        return lng;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a null province returns "".
     */
    public String getProvince() {
        return TextUtils.isEmpty(province)?"":province;
    }

    public String getCity() {
        return TextUtils.isEmpty(city)?"":city;
    }

    public String getStreet() {
        return TextUtils.isEmpty(street)?"":street;
    }

    public String getDistrict() {
        return TextUtils.isEmpty(district)?"":district;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddress() {
        return TextUtils.isEmpty(address)?"":address;
    }

    public String getAddress2() {
        return TextUtils.isEmpty(address2)?"":address2;
    }
}
