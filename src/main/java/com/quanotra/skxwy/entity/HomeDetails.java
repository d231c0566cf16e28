/*
 * Describes one room under renovation: owner name and phone, renovation date and state, occupancy
 * and area figures, debris handling, the contact person, a registration date and a list of
 * inspection entries. All scalar values, including areas and dates, are Strings and are stored
 * exactly as set. The outer class is not Serializable, while its inner Patrol class is.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

public class HomeDetails {
    private String roomName;  //房屋名称
    private String custName;//客户名
    private String custMobile; //联系方式
    private String zxDate; //装修日期
    private String zxStatus;//装修状态
    private String structureType;//入住状态
    /**
     * Areas are text, so figures such as "89.5" must be parsed, for example with
     * Double.parseDouble, before any calculation.
     */
    private String buildingArea;//房屋面积
    private String knockAreaPre;//拆除面积
    private String rubbishClearMethod;//垃圾处理方式
    private String patrolUserName; //对接人
    private String acceptAskDate;//入住登记日
    /**
     * Null until set; the setter keeps the caller's list itself, so later edits to it are visible
     * through getPatrolList.
     */
    private List<Patrol> patrolList;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

    public String getZxDate() {
        return zxDate;
    }

    public void setZxDate(String zxDate) {
        this.zxDate = zxDate;
    }

    public String getZxStatus() {
        return zxStatus;
    }

    public void setZxStatus(String zxStatus) {
        this.zxStatus = zxStatus;
    }

    public String getStructureType() {
        return structureType;
    }

    public void setStructureType(String structureType) {
        this.structureType = structureType;
    }

    public String getBuildingArea() {
        return buildingArea;
    }

    public void setBuildingArea(String buildingArea) {
        this.buildingArea = buildingArea;
    }

    public String getKnockAreaPre() {
        return knockAreaPre;
    }

    public void setKnockAreaPre(String knockAreaPre) {
        this.knockAreaPre = knockAreaPre;
    }

    public String getRubbishClearMethod() {
        return rubbishClearMethod;
    }

    public void setRubbishClearMethod(String rubbishClearMethod) {
        this.rubbishClearMethod = rubbishClearMethod;
    }

    public List<Patrol> getPatrolList() {
        return patrolList;
    }

    public void setPatrolList(List<Patrol> patrolList) {
        this.patrolList = patrolList;
    }

    public String getPatrolUserName() {
        return patrolUserName;
    }

    public void setPatrolUserName(String patrolUserName) {
        this.patrolUserName = patrolUserName;
    }

    public String getAcceptAskDate() {
        return acceptAskDate;
    }

    public void setAcceptAskDate(String acceptAskDate) {
        this.acceptAskDate = acceptAskDate;
    }

    /**
     * One inspection entry. It is an inner, non-static class, so creating one needs an enclosing
     * HomeDetails, as in details.new Patrol(), and each Patrol holds a hidden reference to that
     * outer object.
     */
    public class Patrol implements Serializable {
        private String patrolId;//检查项目ID,跟踪检查事项详情要用
        private String patrolDate;//检查时间
        /**
         * ifError and status are separate text codes set independently; nothing here keeps them
         * consistent, so an entry can, for example, hold ifError 0 with status 1.
         */
        private String ifError;//是否有不符合事项值(0:无 1:有)
        private String status;//检查结果(0:无 1:有不符合事项 2:不符合事项处理中)

        public String getPatrolId() {
            return patrolId;
        }

        public void setPatrolId(String patrolId) {
            this.patrolId = patrolId;
        }

        public String getPatrolDate() {
            return patrolDate;
        }

        public void setPatrolDate(String patrolDate) {
            this.patrolDate = patrolDate;
        }

        public String getIfError() {
            return ifError;
        }

        public void setIfError(String ifError) {
            this.ifError = ifError;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

}
