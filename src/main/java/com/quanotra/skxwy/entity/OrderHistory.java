/*
 * Holds one past booking record as text fields with plain getters and setters. Every field,
 * including the amount and the paid and invoice flags, is a String, so nothing is parsed or
 * checked here. A caller that needs a number from feePriceAmount or a yes/no from flagPayed must
 * convert it, and must handle null for any field never set.
 */
package com.quanotra.skxwy.entity;

/**
 * 工位预订，历史工位使用记录bean
 */

public class OrderHistory {
    //订单ID
    private String orderId;
    //房间号
    private String roomName;
    //预订人
    private String custName;
    //预订金额
    private String feePriceAmount;
    //支付方式
    private String payType;
    //预定日期
    private String recDate;
    //是否支付完成
    private String flagPayed;
    //是否需要发票
    private String invoiceStatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    /**
     * Returned exactly as stored; summing or comparing amounts needs parsing first, and
     * non-numeric or null text makes that parsing fail.
     */
    public String getFeePriceAmount() {
        return feePriceAmount;
    }

    public void setFeePriceAmount(String feePriceAmount) {
        this.feePriceAmount = feePriceAmount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public String getFlagPayed() {
        return flagPayed;
    }

    public void setFlagPayed(String flagPayed) {
        this.flagPayed = flagPayed;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }
}
