/*
 * Describes one order for a list: its identity, time, merchant name and status, its detail lines,
 * five booleans that say which action buttons to show, and two amounts. Nothing here computes
 * state. The flags and amounts are stored as given, so they agree with status only if whoever
 * fills the object keeps them in step.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 订单列表  把订单明细和支付信息的bean构建在里面
 */

public class Order {
    //订单ID
    private String orderId;
    //下单时间
    private String orderTime;
    //商户名称
    private String busiName;
    //订单状态
    private String status;
    //订单明细（list）
    private List<OrderBase> orderDetail;
    //撤销按钮
    private boolean showRevokeButton;
    //删除按钮
    private boolean showRemoveButton;
    //评价按钮
    private boolean showAppraiseButton;
    //关注
    private boolean showFollowButton;
    //是否显示支付
    private boolean showPayButton;
    //（支付信息）应付金额
    private double payAmount;
    //（支付信息）实付金额
    private double promAmount;

    public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getBusiName() {
		return busiName;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<OrderBase> getOrderDetail() {
		return orderDetail;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and getOrderDetail hands back that same list, so
	 * changes made through either reference show up in both; it is null until set.
	 */
	public void setOrderDetail(List<OrderBase> orderDetail) {
		this.orderDetail = orderDetail;
	}

	/**
	 * All five show flags are primitive booleans, so a flag that was never set reads false and its
	 * button is reported as not shown.
	 */
	public boolean isShowRemoveButton() {
        return showRemoveButton;
    }

    public void setShowRemoveButton(boolean showRemoveButton) {
        this.showRemoveButton = showRemoveButton;
    }

    public boolean isShowRevokeButton() {
        return showRevokeButton;
    }

    public void setShowRevokeButton(boolean showRevokeButton) {
        this.showRevokeButton = showRevokeButton;
    }

    public boolean isShowAppraiseButton() {
        return showAppraiseButton;
    }

    public void setShowAppraiseButton(boolean showAppraiseButton) {
		this.showAppraiseButton = showAppraiseButton;
	}

    public boolean isShowPayButton() {
        return showPayButton;
    }

    public void setShowPayButton(boolean showPayButton) {
        this.showPayButton = showPayButton;
    }

	public boolean isShowFollowButton() {
		return showFollowButton;
	}

	public void setShowFollowButton(boolean showFollowButton) {
		this.showFollowButton = showFollowButton;
	}

	/**
	 * Both amounts are double, so an unset amount reads 0.0, and comparisons or display should
	 * round rather than test for exact equality.
	 */
	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	public double getPromAmount() {
		return promAmount;
	}

	public void setPromAmount(double promAmount) {
		this.promAmount = promAmount;
	}
}
