package com.quanotra.skxwy.entity;

import java.io.Serializable;

/**
 * 房屋。选中后经 Intent 传递，故可序列化。
 */
public class Room implements Serializable {
    private String roomId;    //房屋ID
    private String roomCode;    //房号
    private String roomName;    //房屋名称
    /** 状态，"0" 为未出账。 */
    private String status;
    /** 是否欠费，"0" 为不欠费。 */
    private String ifArrear;
    private String custName;    //客户名称
    private String mobile;    //客户电话

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIfArrear() {
        return ifArrear;
    }

    public void setIfArrear(String ifArrear) {
        this.ifArrear = ifArrear;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
