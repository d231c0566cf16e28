package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 收费订单中的一组明细，fees 为其下各笔应收费用。随 FeeOrder 经 Intent 传递，故可序列化。
 */
public class OrderDetails implements Serializable {
    private List<Fees> fees;    //费用列表

    public List<Fees> getFees() {
        return fees;
    }

    public void setFees(List<Fees> fees) {
        this.fees = fees;
    }
}
