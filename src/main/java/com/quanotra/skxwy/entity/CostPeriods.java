/*
 * Option in the prepayment-period picker. The only constructor takes both the period count as text
 * and its label, so callers parse key themselves when they need a number.
 */
package com.quanotra.skxwy.entity;

/**
 * 预缴期数的一个选项：key 为期数，data 为显示文字。
 */
public class CostPeriods {
    private String key; // 期数
    private String data; // 显示文字

    public CostPeriods(String key, String data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
