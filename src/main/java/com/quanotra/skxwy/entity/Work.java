/*
 * Carries one workflow task shown under my work: task and workflow ids, name, start and end times,
 * owner, creator, and the business entity and instance it concerns. Every field is a String with a
 * matching getter and setter and no other logic, so dates and priority come in and go out as
 * unparsed text. Unlike Staff, it is neither Serializable nor a LitePal model, so nothing here
 * stores it in the local database.
 */
package com.quanotra.skxwy.entity;

/**
 * 我的工作
 */
public class Work {

    private String taskId;       //任务ID
    /**
     * The field name starts with a capital W, but its accessors are getWfTaskId and setWfTaskId. A
     * mapper that matches keys to field names sees WfTaskId, while one that goes through bean
     * properties sees wfTaskId, so the key used in the data decides which mapping works.
     */
    private String WfTaskId;     //工作流任务ID
    private String taskName;     //任务名称
    /**
     * Start and end times are plain text, so sorting or comparing tasks by time needs parsing by
     * the caller.
     */
    private String taskEDate;    //任务结束时间
    /**
     * status, taskStatus and curBusiStatus are independent fields that the class never relates,
     * and each holds whatever text it was given.
     */
    private String status;       //当前工作状态

    private String createUserName;  //发起人
    private String taskSDate;    //任务开始时间


    private String  taskOwner    ;           //当前任务所属人
    private String  taskOwnerName;           //任务所属人名称
    private String  wyId         ;

    private String  taskKind     ;            //任务种类
    private String  priorLevel   ;          //优先级
    private String  taskStatus   ;            //任务状态
    private String  bizEntityName  ;       //实体名称
    private String  bizName        ;
    private String  bizCode        ;
    private String  instName       ;
    private String  instId         ;
    private String  bizType        ;
    private String  candidateName  ;
    private String  mobile         ;
    private String  bizEntityId    ; //实体ID
    /**
     * Passed through untouched; no checking or building of the address happens here.
     */
    private String  wfUrl          ;
    private String  createUserOrgName ;



    public String getCurBusiStatus() {
        return curBusiStatus;
    }

    public void setCurBusiStatus(String curBusiStatus) {
        this.curBusiStatus = curBusiStatus;
    }

    /**
     * Declared below its own accessors, which Java allows because field order inside a class has
     * no effect on access; like every other field, it defaults to null.
     */
    private String  curBusiStatus ;



    public String getCreateUserOrgName() {
        return createUserOrgName;
    }

    public void setCreateUserOrgName(String createUserOrgName) {
        this.createUserOrgName = createUserOrgName;
    }

    public String getWfUrl() {
        return wfUrl;
    }
    public void setWfUrl(String wfUrl) {
        this.wfUrl = wfUrl;
    }

    public String getCandidateName() {
        return candidateName;
    }
    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getWfTaskId() {
        return WfTaskId;
    }

    /**
     * Assigns the field without this. because the parameter is spelled wfTaskId and so does not
     * shadow WfTaskId.
     */
    public void setWfTaskId(String wfTaskId) {
        WfTaskId = wfTaskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTaskSDate() {
        return taskSDate;
    }

    public void setTaskSDate(String taskSDate) {
        this.taskSDate = taskSDate;
    }

    public String getTaskEDate() {
        return taskEDate;
    }

    public void setTaskEDate(String taskEDate) {
        this.taskEDate = taskEDate;
    }

    public String getTaskOwner() {
        return taskOwner;
    }

    public void setTaskOwner(String taskOwner) {
        this.taskOwner = taskOwner;
    }

    public String getTaskOwnerName() {
        return taskOwnerName;
    }

    public void setTaskOwnerName(String taskOwnerName) {
        this.taskOwnerName = taskOwnerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getBizEntityName() {
        return bizEntityName;
    }

    public void setBizEntityName(String bizEntityName) {
        this.bizEntityName = bizEntityName;
    }

    public String getTaskKind() {
        return taskKind;
    }

    public void setTaskKind(String taskKind) {
        this.taskKind = taskKind;
    }

    public String getPriorLevel() {
        return priorLevel;
    }

    public void setPriorLevel(String priorLevel) {
        this.priorLevel = priorLevel;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getWyId() {
        return wyId;
    }

    public void setWyId(String wyId) {
        this.wyId = wyId;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }


    public String getBizEntityId() {
        return bizEntityId;
    }

    public void setBizEntityId(String bizEntityId) {
        this.bizEntityId = bizEntityId;
    }
}
