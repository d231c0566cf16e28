/*
 * Gathers the detail lists of leave, missed check-in and field-work entries into one object. It
 * also holds picture URLs, a remark, leave and cancel ids, total days and a reason. Each field is
 * set and read separately; nothing here checks that the lists agree with the ids or days.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 请假，补签，外勤，签到集合
 */
public class LeaveCollect {
    /**
     * Each list is null until set, and its setter keeps the caller's reference instead of copying
     * it.
     */
    private List<LeaveInfo> qjDetailList;//请假List
    private List<String> picUrlList;//图片地址
    private String remark; //备注
    private List<BuQian> bqDetailList;//补签List
    private List<OutWork> wqDetailList;//外勤List
    private String qjId;//请假Id
    private String xjId;//销假Id
    /**
     * Total days is text, so a value such as "1.5" must be parsed before arithmetic.
     */
    private String totalDays; //总天数
    private String qjReason; //请假理由

    public String getQjId() {
        return qjId;
    }

    public void setQjId(String qjId) {
        this.qjId = qjId;
    }

    public String getXjId() {
        return xjId;
    }

    public void setXjId(String xjId) {
        this.xjId = xjId;
    }

    public String getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(String totalDays) {
        this.totalDays = totalDays;
    }

    public String getQjReason() {
        return qjReason;
    }

    public void setQjReason(String qjReason) {
        this.qjReason = qjReason;
    }

    public List<LeaveInfo> getQjDetailList() {
        return qjDetailList;
    }

    public void setQjDetailList(List<LeaveInfo> qjDetailList) {
        this.qjDetailList = qjDetailList;
    }

    public List<String> getPicUrlList() {
        return picUrlList;
    }

    public void setPicUrlList(List<String> picUrlList) {
        this.picUrlList = picUrlList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<BuQian> getBqDetailList() {
        return bqDetailList;
    }

    public void setBqDetailList(List<BuQian> bqDetailList) {
        this.bqDetailList = bqDetailList;
    }

    public List<OutWork> getWqDetailList() {
        return wqDetailList;
    }

    public void setWqDetailList(List<OutWork> wqDetailList) {
        this.wqDetailList = wqDetailList;
    }
}
