/*
 * Pairs a service item id with its display name as two independent strings, each read and set
 * directly with no validation.
 */
package com.quanotra.skxwy.entity;

public class ServiceItem {
    private String itemName;
    private String srItemId;


    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
