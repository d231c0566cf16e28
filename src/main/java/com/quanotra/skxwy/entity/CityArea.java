/*
 * City area entry for a picker. It holds a display name, a count stored as an int that defaults to
 * 0, and a selection flag that defaults to false.
 */
package com.quanotra.skxwy.entity;

/**
 * 城市区域列表的一项：名称、数量与是否选中。
 */
public class CityArea {
    private String itemName; // 区域名称
    private int extend; // 数量
    private boolean select; // 是否选中

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getExtend() {
        return extend;
    }

    public void setExtend(int extend) {
        this.extend = extend;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
