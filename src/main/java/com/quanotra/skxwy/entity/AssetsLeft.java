/*
 * One item in the asset picker's left list: a display name plus a selection flag. The flag starts
 * false and changes only through setSelect.
 */
package com.quanotra.skxwy.entity;

/**
 * 资产选择左侧列表的一项：名称与是否选中。
 */
public class AssetsLeft {
    private String leftName; // 名称
    private boolean select; // 是否选中

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
