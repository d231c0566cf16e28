/*
 * Carries one leave request as plain string properties: who applies, the type, the reason, the
 * start and end dates, the day count, a remark, status codes and names, and xjId, bizEntityId,
 * taskId and busiType. Each getter returns its field unchanged and each setter overwrites it, with
 * no checks, defaults or conversions. Dates and the day count therefore stay text, and any parsing
 * or arithmetic is left to the caller. It implements Serializable and every field is a String, so
 * default Java serialization covers the whole object without custom logic.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

public class LeaveInfo implements Serializable{
    private String qjId;//主键ID
    private String staffId;//请假人id
    private String qjType;//请假类型
    private String qjReason;//请假原因
    private String qjBeginDate;//请假开始时间
    private String qjEndDate;//请假结束时间
    private String qjDays;//请假天数
    private String remark;//备注
    /**
     * qjTypeName has the same existing description as qjType, and qjStatusName pairs with
     * qjStatus. Each pair is set independently, and nothing here keeps the two in step, so a
     * caller that changes one must also change the other.
     */
    private String qjTypeName;//请假类型
    private String qjStatusName;//审核状态名称
    private String qjStatus;//审核状态
    private String xjId;
    private String bizEntityId;
    private String taskId;
    /**
     * qjBeginDate1 and qjEndDate1 are separate from qjBeginDate and qjEndDate. No method copies
     * between them, so each pair holds only what its own setters were given.
     */
    private String qjBeginDate1;
    private String qjEndDate1;
    private String busiType;

    public String getQjBeginDate1() {
        return qjBeginDate1;
    }

    public void setQjBeginDate1(String qjBeginDate1) {
        this.qjBeginDate1 = qjBeginDate1;
    }

    public String getQjEndDate1() {
        return qjEndDate1;
    }

    public void setQjEndDate1(String qjEndDate1) {
        this.qjEndDate1 = qjEndDate1;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getBizEntityId() {
        return bizEntityId;
    }

    public void setBizEntityId(String bizEntityId) {
        this.bizEntityId = bizEntityId;
    }

    public String getQjId() {
        return qjId;
    }

    public void setQjId(String qjId) {
        this.qjId = qjId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getQjType() {
        return qjType;
    }

    public void setQjType(String qjType) {
        this.qjType = qjType;
    }

    public String getQjReason() {
        return qjReason;
    }

    public void setQjReason(String qjReason) {
        this.qjReason = qjReason;
    }

    public String getQjBeginDate() {
        return qjBeginDate;
    }

    public void setQjBeginDate(String qjBeginDate) {
        this.qjBeginDate = qjBeginDate;
    }

    public String getQjEndDate() {
        return qjEndDate;
    }

    public void setQjEndDate(String qjEndDate) {
        this.qjEndDate = qjEndDate;
    }

    public String getQjDays() {
        return qjDays;
    }

    public void setQjDays(String qjDays) {
        this.qjDays = qjDays;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getQjTypeName() {
        return qjTypeName;
    }

    public void setQjTypeName(String qjTypeName) {
        this.qjTypeName = qjTypeName;
    }

    public String getQjStatusName() {
        return qjStatusName;
    }

    public void setQjStatusName(String qjStatusName) {
        this.qjStatusName = qjStatusName;
    }

    public String getQjStatus() {
        return qjStatus;
    }

    public void setQjStatus(String qjStatus) {
        this.qjStatus = qjStatus;
    }

    public String getXjId() {
        return xjId;
    }

    public void setXjId(String xjId) {
        this.xjId = xjId;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }
}
