/*
 * Pairs a deliverId with the score given to it.
 */
package com.dravilia.buyer.model.OrderModel;

public class EvaDeliver {
    public Integer deliverId;
    public Integer score;

}
