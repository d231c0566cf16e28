/*
 * LitePal row that remembers, for each service type and project, the last person or post a service
 * was forwarded to. The pair serviceType plus xqId acts as the lookup key, but the class enforces
 * no uniqueness. Callers therefore update the matching row instead of saving a new one.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 服务转发的本地记录：按服务类型与项目记住最近一次转给的人员或岗位，存于 LitePal。
 */
public class ChangeSendStaff extends DataSupport {
    private String serviceType; // 服务类型
    private String xqId; // 项目ID
    /**
     * An empty string rather than null marks a post-only target, so test with isEmpty or
     * equals("") and not only for null.
     */
    private String staffId; // 人员ID，转给岗位时为空串
    private String positionId; // 岗位ID
    private String positionName; // 岗位名称
    private String positionRankName; // 职务等级
    /**
     * 0 until LitePal has stored the row.
     */
    private int id; // LitePal 行ID

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionRankName() {
        return positionRankName;
    }

    public void setPositionRankName(String positionRankName) {
        this.positionRankName = positionRankName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
