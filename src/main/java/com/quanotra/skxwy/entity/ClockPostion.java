/*
 * Describes one attendance point within an area and is stored locally through LitePal, whose
 * DataSupport base supplies save, update and query methods for this class.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * @Description: 考勤点位置
 */
public class ClockPostion extends DataSupport implements Serializable {
    /**
     * LitePal uses the int field named id as the table key and fills it in when a new row is
     * saved, so it stays 0 on objects not yet stored; it is distinct from pointId.
     */
    private int id;
    private String clockAreaId; //考勤区域id
    private String orgName;//考勤区域名称
    private String pointId;  //考勤点id
    private String pointName; //考勤点名称
    /**
     * Coordinate and range are kept as text; this class parses neither, so any reader must convert
     * them before use.
     */
    private String pointCoordinate;//考勤点坐标
    private String pointRange; //考勤点范围

    public String getClockAreaId() {
        return clockAreaId;
    }

    public void setClockAreaId(String clockAreaId) {
        this.clockAreaId = clockAreaId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointCoordinate() {
        return pointCoordinate;
    }

    public void setPointCoordinate(String pointCoordinate) {
        this.pointCoordinate = pointCoordinate;
    }

    public String getPointRange() {
        return pointRange;
    }

    public void setPointRange(String pointRange) {
        this.pointRange = pointRange;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
