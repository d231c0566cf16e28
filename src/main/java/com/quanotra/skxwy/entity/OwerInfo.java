/*
 * Holds one person linked to a house: customer id, name, phone, role, whether the customer is an
 * individual or a company, and the move-in date. The whole object travels through an Intent, so
 * any new field must be serializable too. No serialVersionUID is declared, so Java derives the
 * default one from the class shape.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 房屋下的业主/住户信息。编辑时经 Intent 传给 AddOwnerActivity，故可序列化。
 */
public class OwerInfo implements Serializable {
    private String custId;    //客户ID
    private String userName;    //姓名
    private String mobile;    //电话
    /** 身份：Owner、household、Relative、Caller、Other、Renter。 */
    private String userType;
    /** 客户类型：individual 个人，company 企业。 */
    private String custType;
    /**
     * Move-in date as text; no format is enforced here.
     */
    private String engrossBeginDate;    //入住日期

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public String getEngrossBeginDate() {
        return engrossBeginDate;
    }

    public void setEngrossBeginDate(String engrossBeginDate) {
        this.engrossBeginDate = engrossBeginDate;
    }
}
