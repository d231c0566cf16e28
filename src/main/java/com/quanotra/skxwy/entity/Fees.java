/*
 * Holds one unpaid fee item as text fields: an id, an amount, a name and a remark.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * Description: 未缴费用项
 */
public class Fees implements Serializable {
    private String dueId;//未缴费用ID
    /**
     * The amount is a String, so totals need parsing; for example, new BigDecimal("120.50") adds
     * without binary rounding. A null or non-numeric value makes the parse throw.
     */
    private String dueAmount;//金额
    private String dueName;//名称
    private String remark;//备注

    public String getDueId() {
        return dueId;
    }

    public void setDueId(String dueId) {
        this.dueId = dueId;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getDueName() {
        return dueName;
    }

    public void setDueName(String dueName) {
        this.dueName = dueName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
