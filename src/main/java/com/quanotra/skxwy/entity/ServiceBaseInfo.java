/*
 * Holds the basic attributes of one service record as plain strings: identifiers, status codes
 * next to their display text, customer contact fields, request text and several times. Each
 * private field is reached only through its own getter and setter pair. These read or assign the
 * field with no conversion, check or side effect, so the value given to a setter is exactly what
 * the getter later returns. Every field starts as null and stays null until its setter runs. The
 * class keeps no rule tying one field to another, such as a status code to its text.
 */
package com.quanotra.skxwy.entity;

public class ServiceBaseInfo {
    /**
     * 业主重复投诉标记
     */
    private String isRebuted;

    /**
     * 服务二级分类中文名
     */
    private String subitemName;

    /**
     * (只针对维修保养服务) 维修保养服务类型(中文)
     */
    private String repairKind;

    private String xqId;

    /**
     * 是否上传回访.0,不需要,1需要
     */
    private String visitKey;

    /**
     * 	预定时间
     */
    private String orderBookingTime;

    /**
     * 服务编号
     */
    private String servId;

    /**
     * 任务状态
     */
    private String status;

    /**
     * 任务状态(中文)
     */
    private String status_trans;

    /**
     * 	派工任务类型
     */
    private String taskType;

    /**
     * 服务状态(中文)
     */
    private String srState;

    /**
     * Stored apart from servId and srItemId; the class never checks that these identifiers belong
     * to the same record.
     */
    private String orderNo;

    /**
     * 服务项id
     */
    private String srItemId;

    /**
     * 服务项中文名
     */
    private String srItemName;


    /**
     * 服务请求时间
     */
    private String reqTime;

    /**
     * Free request text; any length or content, including an empty string or null, is accepted and
     * returned unchanged.
     */
    private String reqMsg;

    private String custName;

    /**
     * Held as text, so leading zeros or a plus sign survive, and no format check is applied.
     */
    private String custMobile;

    /**
     * 拉单信息
     */
    private String outerInfo;

    /**
     * 任务完成情况
     */
    private String taskState;

    private String assetName;
    /**
     * Like reqTime and orderBookingTime, this time stays a string, so comparing or sorting times
     * needs parsing elsewhere. String order matches time order only if every value shares one
     * fixed-width format.
     */
    private String beginProcessTime;
    /**
     * This flag and isRebuted, visitKey and needPresent are strings rather than booleans. Tests
     * must use equals on the expected text and allow for null, the value before any setter call.
     */
    private String isReturnvisit;
    private String needPresent;

    public String getIsRebuted() {
        return isRebuted;
    }

    public void setIsRebuted(String isRebuted) {
        this.isRebuted = isRebuted;
    }

    public String getSubitemName() {
        return subitemName;
    }

    public void setSubitemName(String subitemName) {
        this.subitemName = subitemName;
    }

    public String getRepairKind() {
        return repairKind;
    }

    public void setRepairKind(String repairKind) {
        this.repairKind = repairKind;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getVisitKey() {
        return visitKey;
    }

    /**
     * Accepts any string: the 0/1 rule in the field comment is not enforced, so a value such as
     * "2" or null is stored and returned as is.
     */
    public void setVisitKey(String visitKey) {
        this.visitKey = visitKey;
    }

    public String getOrderBookingTime() {
        return orderBookingTime;
    }

    public void setOrderBookingTime(String orderBookingTime) {
        this.orderBookingTime = orderBookingTime;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getReqMsg() {
        return reqMsg;
    }

    public void setReqMsg(String reqMsg) {
        this.reqMsg = reqMsg;
    }

    /**
     * The underscore carries into the accessor names, so bean-style property lookup sees this
     * property as status_trans rather than a camel-case name.
     */
    public String getStatus_trans() {
        return status_trans;
    }

    public void setStatus_trans(String status_trans) {
        this.status_trans = status_trans;
    }

    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }

    public String getReqTime() {
        return reqTime;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

    public String getSrItemName() {
        return srItemName;
    }

    public void setSrItemName(String srItemName) {
        this.srItemName = srItemName;
    }

    public String getOuterInfo() {
        return outerInfo;
    }

    public void setOuterInfo(String outerInfo) {
        this.outerInfo = outerInfo;
    }

    public String getSrState() {
        return srState;
    }

    public void setSrState(String srState) {
        this.srState = srState;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public String getBeginProcessTime() {
        return beginProcessTime;
    }

    public void setBeginProcessTime(String beginProcessTime) {
        this.beginProcessTime = beginProcessTime;
    }

    public String getIsReturnvisit() {
        return isReturnvisit;
    }

    public void setIsReturnvisit(String isReturnvisit) {
        this.isReturnvisit = isReturnvisit;
    }

    public String getNeedPresent() {
        return needPresent;
    }

    public void setNeedPresent(String needPresent) {
        this.needPresent = needPresent;
    }

}
