/*
 * Holds one owner of a house as customer id, name and phone, all strings. The id identifies the
 * person, and the name and phone are for display.
 */
package com.quanotra.skxwy.entity;

/**
 * 房屋的业主（选择报事/放行申请人时的列表项）
 */
public class Owner {
    private String custId;    //客户ID
    private String custName;    //客户名称
    private String mobile;    //电话

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
