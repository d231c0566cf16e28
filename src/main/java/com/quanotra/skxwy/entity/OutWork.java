/*
 * Describes one field-work request: its approval task, a status code with its display name, the
 * start and end times, and a sign-in flag, all as strings.
 */
package com.quanotra.skxwy.entity;

/**
 * 外勤申请（LeaveCollect.wqDetailList 中的一项）
 */
public class OutWork {
    /**
     * Ties this entry to its approval task so that opening it can find the task.
     */
    private String taskId;    //审批任务ID
    /** 状态码，"3" 显示为绿色。 */
    private String status;
    /**
     * status drives the colour and wqStatusName is the text shown. They are set separately and
     * nothing keeps them in step.
     */
    private String wqStatusName;    //状态名称
    /**
     * Times stay as text; nothing enforces that the begin time comes before the end time.
     */
    private String wqBeginTime;    //开始时间
    private String wqEndTime;    //结束时间
    /** 签到标志，"0" 为未签到。 */
    private String signFlag;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWqStatusName() {
        return wqStatusName;
    }

    public void setWqStatusName(String wqStatusName) {
        this.wqStatusName = wqStatusName;
    }

    public String getWqBeginTime() {
        return wqBeginTime;
    }

    public void setWqBeginTime(String wqBeginTime) {
        this.wqBeginTime = wqBeginTime;
    }

    public String getWqEndTime() {
        return wqEndTime;
    }

    public void setWqEndTime(String wqEndTime) {
        this.wqEndTime = wqEndTime;
    }

    public String getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(String signFlag) {
        this.signFlag = signFlag;
    }
}
