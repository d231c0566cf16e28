/*
 * Holds a month and a day as two ints with no validation, so out-of-range values are stored as
 * given.
 */
package com.quanotra.skxwy.entity;

/**
 * 时间选择框中的一天：月与日。
 */
public class MyTime {
    private int month; // 月 1-12
    private int data; // 日

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
