/*
 * Holds one discount offer an order can use. The id identifies the chosen offer and the title is
 * the text the user sees.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 订单可用的优惠活动。随 FeeOrder 经 Intent 传递，故可序列化。
 */
public class OrderProms implements Serializable {
    private String promId;    //优惠ID
    private String promTitle;    //优惠名称

    public String getPromId() {
        return promId;
    }

    public void setPromId(String promId) {
        this.promId = promId;
    }

    public String getPromTitle() {
        return promTitle;
    }

    public void setPromTitle(String promTitle) {
        this.promTitle = promTitle;
    }
}
