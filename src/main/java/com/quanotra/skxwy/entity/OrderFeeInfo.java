/*
 * Holds one fee line of an order as a name and an amount string. The amount is not parsed here, so
 * a non-numeric value fails only where a caller converts it.
 */
package com.quanotra.skxwy.entity;

/**
 * 订单费用明细（getOrderInfo 的 feeInfo 中的一项）
 */
public class OrderFeeInfo {
    private String itemName;    //费用名称
    /** 金额，须可解析为数字，界面按两位小数显示。 */
    private String itemAmount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }
}
