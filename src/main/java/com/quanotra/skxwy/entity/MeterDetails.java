/*
 * Gathers one room's id and name, a contact name and phone, its meters as RoomMeter entries and
 * its problems as HomeProblem entries. The two entry types are inner classes, not static, so each
 * instance is tied to an enclosing MeterDetails object and can only be created through one, as
 * outer.new RoomMeter(). All three classes implement Serializable, and serializing an entry also
 * writes its hidden reference to the enclosing object. Getters hand back the stored list
 * references themselves, so a caller that edits a returned list changes this object.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

public class MeterDetails implements Serializable{
    /**
     * Nothing initialises this list, so it stays null until setWyRoomMeterList is called. Callers
     * must handle null as well as an empty list.
     */
    private List<RoomMeter> wyRoomMeterList;
    //量表列表
    private List<HomeProblem> wyRoomProblemList;
    //房间问题列表
    private String roomId;
    //房间ID
    private String roomName;
    //房间名称
    private String rhAskCustName;
    //预约人姓名
    private String rhAskCustPhone;
    //预约人手机

    public List<RoomMeter> getWyRoomMeterList() {
        return wyRoomMeterList;
    }

    public void setWyRoomMeterList(List<RoomMeter> wyRoomMeterList) {
        this.wyRoomMeterList = wyRoomMeterList;
    }

    public List<HomeProblem> getWyRoomProblemList() {
        return wyRoomProblemList;
    }

    public void setWyRoomProblemList(List<HomeProblem> wyRoomProblemList) {
        this.wyRoomProblemList = wyRoomProblemList;
    }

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

    /**
     * Six string fields with no checks. meterCountMultiple and initNumber are numbers kept as
     * text, so a caller must parse them before doing arithmetic.
     */
    public class RoomMeter implements Serializable {
        private String meterId;// 表具ID
        private String meterCode;// 表具code
        private String meterKind;// 类型
        private String meterCountMultiple;// 倍率
        private String meterType;// 户表/总表
        private String initNumber;// 初次抄表数

        public String getMeterId() {
            return meterId;
        }

        public void setMeterId(String meterId) {
            this.meterId = meterId;
        }

        public String getMeterCode() {
            return meterCode;
        }

        public void setMeterCode(String meterCode) {
            this.meterCode = meterCode;
        }

        public String getMeterKind() {
            return meterKind;
        }

        public void setMeterKind(String meterKind) {
            this.meterKind = meterKind;
        }

        public String getMeterCountMultiple() {
            return meterCountMultiple;
        }

        public void setMeterCountMultiple(String meterCountMultiple) {
            this.meterCountMultiple = meterCountMultiple;
        }

        public String getMeterType() {
            return meterType;
        }

        public void setMeterType(String meterType) {
            this.meterType = meterType;
        }

        public String getInitNumber() {
            return initNumber;
        }

        public void setInitNumber(String initNumber) {
            this.initNumber = initNumber;
        }
    }

    /**
     * Like RoomMeter, an inner class bound to an outer MeterDetails instance. Its fields are all
     * plain strings except the image list.
     */
    public class HomeProblem implements Serializable{
        private String problemId;//问题ID
        private String problemKind;//问题类型
        private String problemLevel;//问题等级
        private String zgStatus;//整改状态
        private String problemContent;//问题描述
        /**
         * Stored and returned as the same List reference, with no copy, so it may be null.
         */
        private List<String> imgList;//照片list

        public String getProblemId() {
            return problemId;
        }

        public void setProblemId(String problemId) {
            this.problemId = problemId;
        }

        public String getProblemKind() {
            return problemKind;
        }

        public void setProblemKind(String problemKind) {
            this.problemKind = problemKind;
        }

        public String getProblemLevel() {
            return problemLevel;
        }

        public void setProblemLevel(String problemLevel) {
            this.problemLevel = problemLevel;
        }

        public String getZgStatus() {
            return zgStatus;
        }

        public void setZgStatus(String zgStatus) {
            this.zgStatus = zgStatus;
        }

        public String getProblemContent() {
            return problemContent;
        }

        public void setProblemContent(String problemContent) {
            this.problemContent = problemContent;
        }

        public List<String> getImgList() {
            return imgList;
        }

        public void setImgList(List<String> imgList) {
            this.imgList = imgList;
        }
    }

    /**
     * Name and phone are stored as given, and nothing here checks the phone's format.
     */
    public String getRhAskCustName() {
        return rhAskCustName;
    }

    public void setRhAskCustName(String rhAskCustName) {
        this.rhAskCustName = rhAskCustName;
    }

    public String getRhAskCustPhone() {
        return rhAskCustPhone;
    }

    public void setRhAskCustPhone(String rhAskCustPhone) {
        this.rhAskCustPhone = rhAskCustPhone;
    }
}
