/*
 * LitePal-persisted record of the project and building last picked in one module, looked up by
 * type. Nothing in the class enforces a single row per type, so callers look up the existing row
 * by type before saving.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 各模块本地记住的所选项目（小区）与楼栋，一种模块（type，即菜单 menuId）一行，存于 LitePal。
 */
public class AssestChoose extends DataSupport {
    private String type; // 模块，如 AppWyFeeReceive
    private String xqId; // 项目ID
    private String xqName; // 项目名称
    /**
     * Set together with buildingName so the shown name matches the id. Both stay null when only a
     * project has been chosen.
     */
    private String buildingId; // 楼栋（单元）ID
    private String buildingName; // 楼栋名称
    /**
     * 0 until the object has been saved or read back from its table.
     */
    private int id; // LitePal 行ID

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
