/*
 * Groups four TestModel option lists for taste preferences, plus a boxed showListType code.
 */
package com.dravilia.buyer.model;

import java.util.List;

public class TasteFlavor {
    public List<TestModel> flavorList;
    public List<TestModel> averagePriceList;
    public List<TestModel> categoryList;
    public List<TestModel> avoidFoodList;
    public Integer showListType;
}
