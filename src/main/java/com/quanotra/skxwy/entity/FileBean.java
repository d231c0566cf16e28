/*
 * Knowledge-base tree node. Nodes form the tree only through parentId matching another node's _id,
 * and the class holds no child list. The tree is therefore built from a flat list of these nodes.
 */
package com.quanotra.skxwy.entity;

/**
 * 知识库目录树的一个节点，交给树形列表：_id 为节点ID，parentId 为父节点ID，name 为显示名称。
 */
public class FileBean {
    private String _id; // 节点ID
    private String parentId; // 父节点ID
    private String name; // 名称

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
