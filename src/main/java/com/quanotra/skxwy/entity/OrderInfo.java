/*
 * Groups the three parts of one order response: a single base-info object, a list of fee entries
 * and a single pay-info object. Each getter returns the stored reference as is, and any part never
 * set is null.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 订单信息接口返回的数据的合集
 */

public class OrderInfo {
    //订单基础信息
    private OrderBaseInfo baseInfo;
    //订单费用
    private List<OrderFeeInfo> feeInfo;
    //订单支付信息
    private OrderPayInfo payInfo;

    public OrderBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(OrderBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public OrderPayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(OrderPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public List<OrderFeeInfo> getFeeInfo() {
        return feeInfo;
    }

    public void setFeeInfo(List<OrderFeeInfo> feeInfo) {
        this.feeInfo = feeInfo;
    }
}
