/*
 * One name-and-content row of an approval detail view. There is no no-argument constructor, so
 * every instance is built with both values, although either one may still be null.
 */
package com.quanotra.skxwy.entity;

/**
 * 审批详情中的一行“名称：内容”，由 FieldInfosItem 转来。
 */
public class ApproveDetails {
    private String name; // 名称
    private String content; // 内容

    public ApproveDetails(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
