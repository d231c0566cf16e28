/*
 * Owner details of a room: name and mobile number as plain text, null until set and not validated
 * here.
 */
package com.quanotra.skxwy.entity;

/**
 * 房间户主信息。
 */
public class HuZhuInfo {
    private String custName; // 户主姓名
    private String mobile; // 手机号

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
