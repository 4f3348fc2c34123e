/*
 * Result of adding an evaluation: a success flag, the buyer, seller and order ids, plus nested
 * delivery and shop scores.
 */
package com.dravilia.buyer.model.OrderModel;

public class AddEvaResultInfo {
    public Boolean result;
    public Integer buyerId;
    public Integer sellerId;
    public String orderId;
    public EvaDeliver evaDeliver;
    public EvaShop evaShop;


}
