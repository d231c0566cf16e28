package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 房屋下各客户的欠费（getRoomCustArrear）
 */
public class RoomCust {
    private String roomId;    //房屋ID
    private String roomName;    //房屋名称
    private List<Due> duelist;    //各客户欠费

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<Due> getDuelist() {
        return duelist;
    }

    public void setDuelist(List<Due> duelist) {
        this.duelist = duelist;
    }

    /**
     * 一个客户的欠费合计
     */
    public static class Due {
        private String custId;    //客户ID
        private String custName;    //客户名称
        private String custMobile;    //客户电话
        /** 欠费合计，须可解析为数字。 */
        private String dueTotalAmount;

        public String getCustId() {
            return custId;
        }

        public void setCustId(String custId) {
            this.custId = custId;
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

        public String getDueTotalAmount() {
            return dueTotalAmount;
        }

        public void setDueTotalAmount(String dueTotalAmount) {
            this.dueTotalAmount = dueTotalAmount;
        }
    }
}
