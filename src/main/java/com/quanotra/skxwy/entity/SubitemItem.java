package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 服务项目的子项。选择后经 Intent 回传，故可序列化。
 */
public class SubitemItem implements Serializable {
    private String subitemCode;    //子项编码
    private String subitemName;    //子项名称
    private String remark;    //说明

    public String getSubitemCode() {
        return subitemCode;
    }

    public void setSubitemCode(String subitemCode) {
        this.subitemCode = subitemCode;
    }

    public String getSubitemName() {
        return subitemName;
    }

    public void setSubitemName(String subitemName) {
        this.subitemName = subitemName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
