/*
 * Project choice for a clock-in location in dictionary form. itemCode carries the project id and
 * itemName its display text, and both start null.
 */
package com.quanotra.skxwy.entity;

/**
 * 打卡地点可选的项目（字典项形式）。
 */
public class ClockXq {
    private String itemCode; // 项目ID
    private String itemName; // 项目名称

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
