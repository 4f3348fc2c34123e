/*
 * Extends Address with a buyer's contact and owner fields; like the parent's getters, its contact
 * getters turn null or empty strings into "".
 */
package com.dravilia.buyer.model;

import android.text.TextUtils;

public class BuyerAddress extends Address{
    public Long userId;
    public String contactPhone;
    public String contactName;
    public int inputType;
    public int status;

    public String getContactPhone() {
        return TextUtils.isEmpty(contactPhone)?"":contactPhone;
    }

    public String getContactName() {
        return TextUtils.isEmpty(contactName)?"":contactName;
    }
}
