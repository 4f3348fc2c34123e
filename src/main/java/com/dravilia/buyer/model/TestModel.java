/*
 * A selectable option with a business id, a name, and checked and sold-out flags.
 */
package com.dravilia.buyer.model;

public class TestModel {
    public Integer bizId;
    public String name;
    public boolean checked;
    public boolean soldOut;
}
