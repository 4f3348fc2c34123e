/*
 * Wraps an integer amount and formats it with two decimal places after dividing it by 100.
 */
package com.dravilia.buyer.model;

import java.text.DecimalFormat;

public class Money {
    private Integer value;

    public Money(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (this.value == null) {
            this.value = 0;
        }
        // For example, 1234 formats as ￥12.34 and 5 as ￥0.05; a null value is first replaced by 0
        // in the field, which gives ￥0.00.
        return "￥" + decimalFormat.format(this.value.intValue() / 100.0);
    }

    public String toSimpleString() {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (this.value == null) {
            this.value = 0;
        }
        return decimalFormat.format(this.value.intValue() / 100.0);
    }
}
