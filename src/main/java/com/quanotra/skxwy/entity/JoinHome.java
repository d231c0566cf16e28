/*
 * Holds one move-in record for a list: an id, the room name and the handling date, all Strings
 * stored exactly as set with no checks.
 */
package com.quanotra.skxwy.entity;

/**
 * 入住自助办理列表实体
 */ 
public class JoinHome {
    private String rhId; // 人户房ID
    private String roomName;// 房间名称
    private String operDate ;//办理日期

    public String getRhId() {
        return rhId;
    }

    public void setRhId(String rhId) {
        this.rhId = rhId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getOperDate() {
        return operDate;
    }

    public void setOperDate(String operDate) {
        this.operDate = operDate;
    }
}
