/*
 * A shop score with a comment and an isDefault flag, keyed by shopId.
 */
package com.dravilia.buyer.model.OrderModel;

public class EvaShop {
    public Integer shopId;
    public Integer score;
    public String comment;
    public Boolean isDefault;
}
