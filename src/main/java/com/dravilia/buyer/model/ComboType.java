/*
 * Holds one combo type offered in a district, with its price range, icon images, counts of each
 * dish category and a selection flag.
 */
package com.dravilia.buyer.model;

public class ComboType {
    public Integer comboTypeId;
    public Integer districtId;
    public String districtName;
    public String comboName;
    public Integer comboLowestPrice;
    public Integer comboHighestPrice;
    public Integer averagePrice;
    public Integer priceRate;
    public String comboNumDesc;
    public String comboAlias;
    public String comboImage;       //缩略图
    public String comboDesc;
    public String comboIcon;
    public String comboIconPress;
    public String comboIconChef;

    /**
     * The dish counts are boxed and may be null, unlike isSelected, which is a primitive and
     * starts false.
     */
    public Integer vegetarianNum;   //素菜
    public Integer headNum;
    public Integer fruitNum;        //水果
    public Integer freeNum;
    public Integer bigMeatNum;
    public Integer freeRiceNum;     //赠米饭数量

    public Integer status;          //状态

    public Integer paidRicePrice;   //付费米饭

    public Integer paidPrice;       //价格

    public boolean isSelected;      //是否选中
}
