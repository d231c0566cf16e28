/*
 * Holds where and when an order was placed plus a paper-invoice flag. All four are strings, with
 * no logic.
 */
package com.quanotra.skxwy.entity;

/**
 * 订单基础信息（getOrderInfo 的 baseInfo）
 */
public class OrderBaseInfo {
    /**
     * The community shown together with the house address.
     */
    private String orderXq;    //小区
    private String orderAddress;    //房屋地址
    /**
     * Plain text; no parsing or format check happens here.
     */
    private String orderTime;    //下单时间
    /** 是否开纸质发票，原样传给开票页面。 */
    private String isPaperKpFlg;

    public String getOrderXq() {
        return orderXq;
    }

    public void setOrderXq(String orderXq) {
        this.orderXq = orderXq;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getIsPaperKpFlg() {
        return isPaperKpFlg;
    }

    public void setIsPaperKpFlg(String isPaperKpFlg) {
        this.isPaperKpFlg = isPaperKpFlg;
    }
}
