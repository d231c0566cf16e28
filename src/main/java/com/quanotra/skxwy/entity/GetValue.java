/*
 * Generic pair of title and value text for display rows. Both start null and change only through
 * the setters.
 */
package com.quanotra.skxwy.entity;

/**
 * 一行“标题：值”。
 */
public class GetValue {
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
