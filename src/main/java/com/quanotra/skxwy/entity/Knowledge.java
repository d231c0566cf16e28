/*
 * Holds one node of a tree: an id, a display text and child nodes of the same type, so the tree
 * can nest to any depth.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 知识库目录树的节点：ID、名称与子节点。
 */
public class Knowledge {
    private String id; // 节点ID
    private String text; // 名称
    /**
     * Stays null until setChildren is called, so a leaf may have null here rather than an empty
     * list.
     */
    private List<Knowledge> children; // 子节点

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Knowledge> getChildren() {
        return children;
    }

    public void setChildren(List<Knowledge> children) {
        this.children = children;
    }
}
