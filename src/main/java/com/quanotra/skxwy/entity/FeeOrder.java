/*
 * Order produced by mobile fee collection and passed to the order screen as Serializable. Every
 * amount is text, so any arithmetic needs parsing first. Serializing also requires OrderDetails
 * and OrderProms to be serializable.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 移动收费生成的订单：资产、金额、明细与优惠；作为 Serializable 传给订单界面。
 */
public class FeeOrder implements Serializable {
    private String assetId; // 资产ID
    private String assetType; // 资产类型
    private String orderAmount; // 订单金额
    private String deduntionAmount; // 优惠金额
    /**
     * Parse amounts with BigDecimal rather than double, so that "0.10" plus "0.20" gives exactly
     * 0.30.
     */
    private String payAmount; // 应付金额
    private List<OrderDetails> orderDetails; // 订单明细
    /**
     * Only the list of usable promotions is held here; nothing in this class applies one, so
     * deduntionAmount changes only when a caller sets it.
     */
    private List<OrderProms> orderProms; // 可用优惠

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getDeduntionAmount() {
        return deduntionAmount;
    }

    public void setDeduntionAmount(String deduntionAmount) {
        this.deduntionAmount = deduntionAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public List<OrderDetails> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetails> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public List<OrderProms> getOrderProms() {
        return orderProms;
    }

    public void setOrderProms(List<OrderProms> orderProms) {
        this.orderProms = orderProms;
    }
}
