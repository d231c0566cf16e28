/*
 * Models one service entry with a nested order summary. Top-level fields carry the service id,
 * status code and name, a URL and a return-visit flag, while OrderInfoBean groups the order's own
 * ids, customer and status fields. A WyServInfoBean and three lists hang off the same object, and
 * a caller reaches the order data by calling getOrderInfo() and then that object's getters. Nested
 * objects and lists are held by reference: a list passed to a setter is the same object its getter
 * returns, so changing it afterwards changes what this bean reports.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

public class ServiceBean {

    private String servId;
    private String servStatus;
    private String srUrl;
    private String servStatusName;
    private String srItemId;
    private String srItemName;
    private OrderInfoBean orderInfo;
    private WyServInfoBean wyServInfo;
    /**
     * Declared with a wildcard element type, so readers get elements only as Object and can add
     * nothing but null through this reference; code that needs typed entries must cast.
     */
    private List<?> replayMsgList;
    private List<?> servFeeList;
    /**
     * The field name starts with a capital letter while the accessors are getReqImgs and
     * setReqImgs. Anything that matches by field name sees ReqImgs, whereas bean-style accessor
     * lookup sees reqImgs, so a rename must keep both spellings in step.
     */
    private List<String> ReqImgs;
    private String isReturnvisit;

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public String getServStatus() {
        return servStatus;
    }

    public void setServStatus(String servStatus) {
        this.servStatus = servStatus;
    }

    public String getServStatusName() {
        return servStatusName;
    }

    public void setServStatusName(String servStatusName) {
        this.servStatusName = servStatusName;
    }

    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }

    public String getSrItemName() {
        return srItemName;
    }

    public void setSrItemName(String srItemName) {
        this.srItemName = srItemName;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public WyServInfoBean getWyServInfo() {
        return wyServInfo;
    }

    public void setWyServInfo(WyServInfoBean wyServInfo) {
        this.wyServInfo = wyServInfo;
    }

    public List<?> getReplayMsgList() {
        return replayMsgList;
    }

    public void setReplayMsgList(List<?> replayMsgList) {
        this.replayMsgList = replayMsgList;
    }

    public List<?> getServFeeList() {
        return servFeeList;
    }

    public void setServFeeList(List<?> servFeeList) {
        this.servFeeList = servFeeList;
    }

    public List<String> getReqImgs() {
        return ReqImgs;
    }

    public void setReqImgs(List<String> ReqImgs) {
        this.ReqImgs = ReqImgs;
    }

    public String getSrUrl() {
        return srUrl;
    }

    public void setSrUrl(String srUrl) {
        this.srUrl = srUrl;
    }

    public String getIsReturnvisit() {
        return isReturnvisit;
    }

    public void setIsReturnvisit(String isReturnvisit) {
        this.isReturnvisit = isReturnvisit;
    }

    /**
     * Static nested class, so it can be built without an enclosing ServiceBean and holds no
     * reference to one; only setOrderInfo links the two.
     */
    public static class OrderInfoBean {

        private String orderId;
        private String orderSubtypeName;
        private String createTime;
        private String custName;
        private String custMobile;
        private String statusName;
        private String status;
        private String assetId;
        private String orderNo;
        /**
         * A flag kept as a string; compare it with equals on the expected text and allow for null
         * before it is set.
         */
        private String flagAppraise;
        private String subitemName;//二级业务名称
        private String orderReqMsg;//订单信息内容

        public String getSubitemName() {
            return subitemName;
        }

        public void setSubitemName(String subitemName) {
            this.subitemName = subitemName;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderSubtypeName() {
            return orderSubtypeName;
        }

        public void setOrderSubtypeName(String orderSubtypeName) {
            this.orderSubtypeName = orderSubtypeName;
        }

        public String getOrderReqMsg() {
            return orderReqMsg;
        }

        public void setOrderReqMsg(String orderReqMsg) {
            this.orderReqMsg = orderReqMsg;
        }

        public String getAssetId() {
            return assetId;
        }

        public void setAssetId(String assetId) {
            this.assetId = assetId;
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

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getFlagAppraise() {
            return flagAppraise;
        }

        public void setFlagAppraise(String flagAppraise) {
            this.flagAppraise = flagAppraise;
        }
    }

    /**
     * Declares no fields or methods, so an instance stores no values; getWyServInfo returns only
     * the object reference, or null if it was never set.
     */
    public static class WyServInfoBean {
    }
}
