/*
 * Directory contact that is both a LitePal row, used for frequent contacts, and a Serializable
 * object handed to the detail screen. The class declares no id field, so staffId is the identity
 * to match when finding a stored contact.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * 通讯录联系人；常用联系人存于 LitePal，并作为 Serializable 传给详情页。
 */
public class Contact extends DataSupport implements Serializable {
    private String staffId; // 人员ID
    private String staffName; // 姓名
    private String icon; // 头像
    /**
     * A text code, not an enum. Compare it with "man" or "woman" using equals; null or any other
     * value matches neither.
     */
    private String sex; // man / woman
    private String topOrgName; // 所属一级机构
    private String positionName; // 岗位
    /**
     * mobile and tel are separate fields, and either may be null independently of the other.
     */
    private String mobile; // 手机号
    private String tel; // 座机
    /**
     * Compare with "1".equals(isUs), so a null value reads as not frequent.
     */
    private String isUs; // "1" 为常用联系人

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTopOrgName() {
        return topOrgName;
    }

    public void setTopOrgName(String topOrgName) {
        this.topOrgName = topOrgName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIsUs() {
        return isUs;
    }

    public void setIsUs(String isUs) {
        this.isUs = isUs;
    }
}
