package com.quanotra.skxwy.entity;

/**
 * 小区收入统计的一行。xqName 非空时为小区汇总行，否则为收费项目行。
 */
public class WyInCome {
    private String xqName;    //小区名称
    private String itemName;    //收费项目
    private String amount;    //金额

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
