/*
 * Details of the person who started an approval: avatar, name, organization, post, start time and
 * sex, all stored as text. sex uses "man" or "woman" as Contact does, so compare it with equals
 * and allow for null or other values.
 */
package com.quanotra.skxwy.entity;

/**
 * 审批发起人信息（ApproveInfo.initiateInfo）。
 */
public class InitiateInfo {
    private String icon; // 头像
    private String staffName; // 姓名
    private String orgName; // 所属机构
    private String position; // 岗位
    /**
     * Time kept as the server's text; it is not parsed here.
     */
    private String stayDate; // 发起时间
    private String sex; // man / woman

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStayDate() {
        return stayDate;
    }

    public void setStayDate(String stayDate) {
        this.stayDate = stayDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
