package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 当天的班次，存本地（取最后一行）
 */
public class WorkTime extends DataSupport {
    private String beginTime;    //上班时间
    private String endTime;    //下班时间
    /** 是否显示设置按钮，"true" 为显示（取自接口的 otherMsg）。 */
    private String assest;
    /** 保存的日期，用于判断是否当天。 */
    private String updateTime;
    /** LitePal 的行ID，保存后由 LitePal 填入。 */
    private int id;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAssest() {
        return assest;
    }

    public void setAssest(String assest) {
        this.assest = assest;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
