/*
 * Holds one revenue figure for an area: its id, its name, the amount as text and a sequence value.
 */
package com.quanotra.skxwy.entity;

public class Income {
    private String xqId;//小区ID
    private String amount;//营收金额
    private String seqNo;

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    /**
     * Declared below its accessors, which Java allows, since fields can be used anywhere in the
     * class body.
     */
    private String xqName;//片区名称

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }
}
