/*
 * Stores one selectable option, a code and a name, as a LitePal row. The link to its owning
 * PlanAttr comes from that class's optionList field, not from any field here.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 巡检参数（单选类型）的可选项，存本地。LitePal 按 PlanAttr 的 optionList 关联，
 * 外键列为 planattr_id。
 */
public class OptionItem extends DataSupport {
    /**
     * This code is what PlanAttr.attrValue keeps when the option is picked; the name goes to
     * selectValue.
     */
    private String itemCode;    //选项编码
    private String itemName;    //选项名称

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
