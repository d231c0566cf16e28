/*
 * Holds one property-fee collection-rate row for a community, month and fee item, with received,
 * unreceived, due and adjusted amounts. Only the received and unreceived getters do any work: each
 * parses the stored text and returns it with exactly two decimals.
 */
package com.quanotra.skxwy.entity;

import java.text.DecimalFormat;

/**
 * 物业费收费率
 */
public class WyFeeRate {
    private String rate; //收费率
    private String recAmount;
    private String noRecAmount;
    private String dueAmount;
    private String month;
    private String itemName;
    private String xqId;
    private String xqName;
    private String adjAmount;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    private String itemType; //费项



    /**
     * Builds a new DecimalFormat on each call and formats the parsed double, so "1234.5" becomes
     * "1234.50" and "7" becomes "7.00". A null value throws NullPointerException and non-numeric
     * text throws NumberFormatException. The decimal separator comes from the default locale.
     */
    public String getRecAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(Double.parseDouble(recAmount));
    }

    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }

    public String getAdjAmount() {
        return adjAmount;
    }

    public void setAdjAmount(String adjAmount) {
        this.adjAmount = adjAmount;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }



    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * Uses the same formatting and has the same failure cases as getRecAmount, whereas dueAmount
     * and adjAmount are returned unformatted.
     */
    public String getNoRecAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(Double.parseDouble(noRecAmount));
    }

    public void setNoRecAmount(String noRecAmount) {
        this.noRecAmount = noRecAmount;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
