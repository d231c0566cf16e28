/*
 * Holds a read-status response for one notice: a result code and messages, read and unread counts,
 * a cache flag, the people who have read it as ReadListBean entries, and an untyped result list.
 * resultCode is an int and defaults to 0 when never set; every other field defaults to null. All
 * members are plain getters and setters with no checks.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 通知已读人员实体
 */
public class NotifyRead {
    /**
     * resultCode : 返回码
     * resultMsg : 返回信息
     * otherMsg
     * readedNum : 已读人数
     * noReadNum : 未读人数
     * isChgCache
     * resultList
     * readList : 已读人员列表
     */
    private int resultCode;
    private String resultMsg;
    private String otherMsg;
    /**
     * readedNum and noReadNum are counts kept as text, and nothing ties them to the size of
     * readList.
     */
    private String readedNum;
    private String noReadNum;
    private String isChgCache;
    private List<ReadListBean> readList;
    /**
     * Declared as List<?>, so callers can read elements only as Object and can add nothing but
     * null through this type.
     */
    private List<?> resultList;
    public String getReadedNum() {
        return readedNum;
    }

    public void setReadedNum(String readedNum) {
        this.readedNum = readedNum;
    }

    public String getNoReadNum() {
        return noReadNum;
    }

    public void setNoReadNum(String noReadNum) {
        this.noReadNum = noReadNum;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getIsChgCache() {
        return isChgCache;
    }

    public void setIsChgCache(String isChgCache) {
        this.isChgCache = isChgCache;
    }


    public List<ReadListBean> getReadList() {
        return readList;
    }

    public void setReadList(List<ReadListBean> readList) {
        this.readList = readList;
    }

    public List<?> getResultList() {
        return resultList;
    }

    public void setResultList(List<?> resultList) {
        this.resultList = resultList;
    }

    /**
     * Static nested, unlike the inner classes in MeterDetails, so entries can be created without
     * any NotifyRead instance.
     */
    public static class ReadListBean {
        /**
         * staffName : 人员姓名
         * topOrgName : 所属机构
         * positionName : 岗位
         * readDate : 阅读时间
         */

        private String staffName;
        private String topOrgName;
        private String positionName;
        /**
         * readDate stays text; no date parsing happens here.
         */
        private String readDate;

        public String getStaffName() {
            return staffName;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public String getTopOrgName() {
            return topOrgName;
        }

        public void setTopOrgName(String topOrgName) {
            this.topOrgName = topOrgName;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public String getReadDate() {
            return readDate;
        }

        public void setReadDate(String readDate) {
            this.readDate = readDate;
        }
    }
}
