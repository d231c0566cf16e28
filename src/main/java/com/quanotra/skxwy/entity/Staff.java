/*
 * Holds one staff member's directory record as strings: contact numbers, department and position
 * names, pinyin name, entry date, favorite flag and on-job status. Because it extends LitePal's
 * DataSupport, a record can be saved to and queried from the app's local database, with the int id
 * as its row key. It is also Serializable, so a whole record can be passed around as one object.
 * Beyond plain accessors, only the two-argument constructor and toString do any work.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Staff extends DataSupport implements Serializable{
    //属性定义必须和接口对象的key值一致

    private String  address;                  // 地址
    private String  icon;                     // 头像
    /**
     * Kept as a String rather than a boolean, so callers compare its text, and it is null until
     * set.
     */
    private String  isFavorite;               // 是否收藏
    private String  mobile;                   // 手机号
    private String  mobile2;                  // 手机号2
    private String  orgName;                  // 所属部门
    private String  positionBelong;           // 职务
    private String  positionId;               // 职务Id
    private String  positionName;             // 岗位
    private String  positionRankName;         // 职务等级
    private String  rzDate;                   // 入职时间
    private String  sex;                      // 性别
    private String  staffNamePy;              // 姓名全拼
    private String  tel;                      // 座机电话号
    private String  topOrgName;               // 所属一级机构

    /**
     * The staff identifier carried by the interface data; it is separate from the LitePal row id
     * below, and the two-argument constructor sets it together with staffName.
     */
    private String  staffId;                  // 用户ID
    private String  staffName;                // 姓名

    private String  onJobStatus;              // 在职状态
    /**
     * A Boolean wrapper, so setIsChoose(null) is accepted and getIsChoose then returns null;
     * unboxing that result, as in if (getIsChoose()), throws NullPointerException.
     */
    private Boolean isChoose = false;         // 是否选择，默认不选中

    /**
     * Stays 0 on a new object until LitePal assigns it on the first save; LitePal then uses it to
     * address the row.
     */
    private int id;                           // LitePal 的唯一ID

    /**
     * A no-argument constructor lets code that creates objects by reflection build an empty record
     * and fill in its fields afterwards.
     */
    public Staff() { }

    /**
     * Builds a minimal record from an identifier and a name: new Staff("42", "x") gives staffId 42
     * and staffName x, while every other String stays null, id stays 0 and isChoose stays false.
     */
    public Staff(String staffId, String staffName) {
        this.staffId = staffId;
        this.staffName = staffName;
    }

    public String getPositionBelong() {
        return positionBelong;
    }
    public void setPositionBelong(String positionBelong) {
        this.positionBelong = positionBelong;
    }
    public String getPositionId() {
        return positionId;
    }
    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }
    public String getPositionRankName() {
        return positionRankName;
    }
    public void setPositionRankName(String positionRankName) {
        this.positionRankName = positionRankName;
    }
    public String getStaffId() {
        return staffId;
    }
    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }
    public String getTopOrgName() {
        return topOrgName;
    }
    public void setTopOrgName(String topOrgName) {
        this.topOrgName = topOrgName;
    }
    public String getStaffName() {
        return staffName;
    }
    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
    public String getStaffNamePy() {
        return staffNamePy;
    }
    public void setStaffNamePy(String staffNamePy) {
        this.staffNamePy = staffNamePy;
    }
    public String getSex() {
        return sex;
    }
    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getMobile2() {
        return mobile2;
    }
    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getRzDate() {
        return rzDate;
    }
    public void setRzDate(String rzDate) {
        this.rzDate = rzDate;
    }
    public String getPositionName() {
        return positionName;
    }
    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(Boolean isChoose) {
        this.isChoose = isChoose;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOnJobStatus() {
        return onJobStatus;
    }

    public void setOnJobStatus(String onJobStatus) {
        this.onJobStatus = onJobStatus;
    }

    /**
     * Lists every field, though not in declaration order. String values sit inside literal quotes,
     * so a null field prints as 'null', the same as the stored text null, and the output cannot
     * tell the two apart.
     */
    @Override
    public String toString() {
        return "Staff{" +
                "id=" + id +
                ", staffId='" + staffId + '\'' +
                ", topOrgName='" + topOrgName + '\'' +
                ", orgName='" + orgName + '\'' +
                ", staffName='" + staffName + '\'' +
                ", staffNamePy='" + staffNamePy + '\'' +
                ", sex='" + sex + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobile2='" + mobile2 + '\'' +
                ", address='" + address + '\'' +
                ", icon='" + icon + '\'' +
                ", rzDate='" + rzDate + '\'' +
                ", positionName='" + positionName + '\'' +
                ", isFavorite='" + isFavorite + '\'' +
                ", positionRankName='" + positionRankName + '\'' +
                ", positionBelong='" + positionBelong + '\'' +
                ", positionId='" + positionId + '\'' +
                ", tel='" + tel + '\'' +
                ", isChoose=" + isChoose +
                ", onJobStatus='" + onJobStatus + '\'' +
                '}';
    }
}
