package com.quanotra.skxwy.entity;

/**
 * 订单明细（Order.orderDetail 的一行）。调用方只经由 Order 持有它，未读取其中的字段。
 */
public class OrderBase {
}
