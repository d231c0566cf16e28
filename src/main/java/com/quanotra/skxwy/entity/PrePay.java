/*
 * Holds an amount due as text together with the list of arrear entries behind it; both are
 * returned as stored, and either is null until set.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class PrePay {
    private String dueAmount;
    private List<ArrearBean> dueList;

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public List<ArrearBean> getDueList() {
        return dueList;
    }

    public void setDueList(List<ArrearBean> dueList) {
        this.dueList = dueList;
    }
}
