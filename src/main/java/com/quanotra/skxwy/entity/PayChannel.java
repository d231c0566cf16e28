/*
 * Holds one income row grouped by payment method: a name and an amount string. The total row is
 * told apart only by its name, since there is no flag.
 */
package com.quanotra.skxwy.entity;

/**
 * 收入统计中按支付方式汇总的一行。payTypeName 为 "收入合计" 的一行是合计。
 */
public class PayChannel {
    private String payTypeName;    //支付方式名称
    private String amount;    //金额

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
