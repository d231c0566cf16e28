/*
 * One title-and-value field of an approval form. Both values are plain text, null until set, and
 * carry no formatting.
 */
package com.quanotra.skxwy.entity;

/**
 * 审批单的一个字段：标题与值（ApproveInfo.fieldInfos）。
 */
public class FieldInfosItem {
    private String title; // 标题
    private String value; // 值

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
