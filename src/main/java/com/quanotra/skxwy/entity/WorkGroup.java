package com.quanotra.skxwy.entity;

/**
 * 员工所在的工作组（发布范围）
 */
public class WorkGroup {
    private String groupId;    //工作组ID
    private String groupName;    //工作组名称

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
