/*
 * Holds an order's payment summary: the order amount, discount and amount paid, the channel and
 * time of payment, the invoice state and the receipt record id, all as strings.
 */
package com.quanotra.skxwy.entity;

/**
 * 订单支付信息（getOrderInfo 的 payInfo）
 */
public class OrderPayInfo {
    /**
     * The three amounts are independent strings. This class computes nothing from them, so any
     * total or discount check belongs to the caller.
     */
    private String orderAmount;    //订单金额
    private String promAmount;    //优惠金额
    /** 实付金额，开票时按数字解析。 */
    private String payAmount;
    /**
     * Kept as received; no mapping to a display name happens in this class.
     */
    private String payChannel;    //支付方式
    private String payTime;    //支付时间
    /** 开票状态：NoSupport、NoMakeOut、MakeOuting、MakeOuted。 */
    private String invoiceStatus;
    private String recId;    //收款记录ID

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPromAmount() {
        return promAmount;
    }

    public void setPromAmount(String promAmount) {
        this.promAmount = promAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }
}
