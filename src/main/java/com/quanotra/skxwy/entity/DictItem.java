/*
 * Dictionary entry that is also reused for department lists. Dictionary data fills itemCode and
 * itemName, and department data fills orgId and orgName. The other pair stays null unless it is
 * set as well, so read the pair that matches the source.
 */
package com.quanotra.skxwy.entity;

/**
 * 字典项（itemCode / itemName）；部门列表也用它，取 orgId / orgName。
 */
public class DictItem {
    private String itemCode; // 字典项编码
    private String itemName; // 字典项名称
    private String orgId; // 部门ID
    private String orgName; // 部门名称

    /**
     * Leaves all four fields null so setters can fill either pair, as department entries need.
     */
    public DictItem() {
    }

    public DictItem(String itemCode, String itemName) {
        this.itemCode = itemCode;
        this.itemName = itemName;
    }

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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
