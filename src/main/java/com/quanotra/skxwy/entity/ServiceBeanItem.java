/*
 * Flattens one service list entry into ten string fields, mixing order data such as the order
 * number, creation time and request message with service data such as the service id, item name
 * and status name. The Javadoc block above the fields lists a sample value for each property.
 * Every accessor stores or returns its string unchanged, and each field is null until it is set.
 */
package com.quanotra.skxwy.entity;

public class ServiceBeanItem {


    /**
     * assetName :
     * createTime : 2016-08-27 18:20:58
     * isReturnvisit : 0
     * orderNo : W1609036886
     * statusName : 回访中
     * subitemName : 家庭维修
     * servId : 36656je751p40000000000000000365c
     * flagAppraise : 0
     * srItemName : 家庭维修
     * orderReqMsg : 测试服务啊啊啊啊
     */

    private String assetName;
    /**
     * Kept as text exactly as given; this class neither parses nor checks the time.
     */
    private String createTime;
    /**
     * This flag and flagAppraise are strings, so tests compare text with equals and must allow for
     * null.
     */
    private String isReturnvisit;
    private String orderNo;
    private String statusName;//回访中
    private String subitemName;//二级业务名称
    private String servId;
    private String flagAppraise;
    private String srItemName;
    private String orderReqMsg;//订单信息内容

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsReturnvisit() {
        return isReturnvisit;
    }

    public void setIsReturnvisit(String isReturnvisit) {
        this.isReturnvisit = isReturnvisit;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getSubitemName() {
        return subitemName;
    }

    public void setSubitemName(String subitemName) {
        this.subitemName = subitemName;
    }

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public String getFlagAppraise() {
        return flagAppraise;
    }

    public void setFlagAppraise(String flagAppraise) {
        this.flagAppraise = flagAppraise;
    }

    public String getSrItemName() {
        return srItemName;
    }

    public void setSrItemName(String srItemName) {
        this.srItemName = srItemName;
    }

    public String getOrderReqMsg() {
        return orderReqMsg;
    }

    public void setOrderReqMsg(String orderReqMsg) {
        this.orderReqMsg = orderReqMsg;
    }
}
