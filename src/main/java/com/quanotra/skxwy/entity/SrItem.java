package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 服务项目（一组），subitemList 为其下子项
 */
public class SrItem {
    private String itemName;    //项目名称
    /** 子项列表，可能为 null。 */
    private List<SubitemItem> subitemList;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<SubitemItem> getSubitemList() {
        return subitemList;
    }

    public void setSubitemList(List<SubitemItem> subitemList) {
        this.subitemList = subitemList;
    }
}
