/*
 * Holds one staff member's attendance for a day: shift times, check-in and check-out times and
 * their states, approval state, leave flag, description and extra text lines. It is saved locally
 * through LitePal's DataSupport base. Every status-like field is a String, so codes such as the 0
 * and 1 noted on each field arrive and are compared as text. Setters store values unchanged and
 * getters return them, so nothing here derives one field from another or keeps related fields
 * consistent.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * @Description: 考勤信息
 */
public class ClockResult extends DataSupport implements Serializable {
    /**
     * The local LitePal key, assigned when a new row is saved and 0 before that; it differs from
     * attendId, which is a separate String field.
     */
    private int id;
    private String attendId;//签到编号
    private String staffId; //签到人
    private String attendDate;//签到日期
    private String punchinTime;//上班签到时间
    private String punchoutTime;//下班签到时间
    /**
     * Codes are strings, so a check must compare text, as in "1".equals(getStatus()); comparing
     * strings with == tests identity and can fail even when the text is 1.
     */
    private String status;//打卡记录状态:0.正常,1.异常
    private String classBeginTime;//上班开始时间
    private String classEndTime;//下班开始时间
    private String processStatus;   //审批状态
    private String remark; //备注
    private String attendWeekDay;
    /**
     * Kept apart from punchoutTime and punchinTime; setting one pair never changes the other, so
     * callers choose which pair to show.
     */
    private String finalPunchoutTime;
    private String finalPunchinTime;
    private String attendMonthDay;
    /**
     * A list of text lines; it is null until set, and the setter stores the given reference rather
     * than a copy.
     */
    private List<String> attendExpandInfo;
    /**
     * attendStatus, punchinStatus and punchoutStatus are set independently, so a record can, for
     * example, hold punchinStatus 1 with punchoutStatus 0; no code here checks combinations.
     */
    private String attendStatus;//考勤状态:0.正常,1.迟到/早退时间内,2.迟到/早退时间外',
    private String punchinStatus;//上班签到状态:0.未签到,1.已签入',
    private String punchoutStatus;//下班签到状态:0.未签到,1.已签到',
    private String attendType;//考勤类型',
    private String qjFlag;//是否有请假记录(0:显示 1:隐藏)
    private String attendDesc;//描述信息',
    /**
     * Like the other times here, it is stored as plain text with no format check.
     */
    private String updateTime;  //修改时间


    public String getClassBeginTime() {
        return classBeginTime;
    }

    public void setClassBeginTime(String classBeginTime) {
        this.classBeginTime = classBeginTime;
    }

    public String getClassEndTime() {
        return classEndTime;
    }

    public void setClassEndTime(String classEndTime) {
        this.classEndTime = classEndTime;
    }

    public String getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(String attendStatus) {
        this.attendStatus = attendStatus;
    }

    public String getPunchinStatus() {
        return punchinStatus;
    }

    public void setPunchinStatus(String punchinStatus) {
        this.punchinStatus = punchinStatus;
    }

    public String getPunchoutStatus() {
        return punchoutStatus;
    }

    public void setPunchoutStatus(String punchoutStatus) {
        this.punchoutStatus = punchoutStatus;
    }

    public String getAttendType() {
        return attendType;
    }

    public void setAttendType(String attendType) {
        this.attendType = attendType;
    }

    public String getQjFlag() {
        return qjFlag;
    }

    public void setQjFlag(String qjFlag) {
        this.qjFlag = qjFlag;
    }

    public String getAttendDesc() {
        return attendDesc;
    }

    public void setAttendDesc(String attendDesc) {
        this.attendDesc = attendDesc;
    }

    public String getAttendId() {
        return attendId;
    }

    public void setAttendId(String attendId) {
        this.attendId = attendId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getAttendDate() {
        return attendDate;
    }

    public void setAttendDate(String attendDate) {
        this.attendDate = attendDate;
    }

    public String getPunchinTime() {
        return punchinTime;
    }

    public void setPunchinTime(String punchinTime) {
        this.punchinTime = punchinTime;
    }

    public String getPunchoutTime() {
        return punchoutTime;
    }

    public void setPunchoutTime(String punchoutTime) {
        this.punchoutTime = punchoutTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAttendWeekDay() {
        return attendWeekDay;
    }

    public void setAttendWeekDay(String attendWeekDay) {
        this.attendWeekDay = attendWeekDay;
    }

    public String getFinalPunchoutTime() {
        return finalPunchoutTime;
    }

    public void setFinalPunchoutTime(String finalPunchoutTime) {
        this.finalPunchoutTime = finalPunchoutTime;
    }

    public String getFinalPunchinTime() {
        return finalPunchinTime;
    }

    public void setFinalPunchinTime(String finalPunchinTime) {
        this.finalPunchinTime = finalPunchinTime;
    }

    public String getAttendMonthDay() {
        return attendMonthDay;
    }

    public void setAttendMonthDay(String attendMonthDay) {
        this.attendMonthDay = attendMonthDay;
    }

    public List<String> getAttendExpandInfo() {
        return attendExpandInfo;
    }

    public void setAttendExpandInfo(List<String> attendExpandInfo) {
        this.attendExpandInfo = attendExpandInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
