/*
 * Describes one work plan and is persisted through LitePal because it extends DataSupport, so its
 * simple fields map to columns of a table for this class. Almost every value, including dates,
 * intervals and the remaining-day count, is kept as text and is only stored and returned, never
 * parsed or derived here. checkTime and id are the only int fields, and attrList holds the plan's
 * parameter entries.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Plan extends DataSupport {
    /**
     * 计划ID
     */
    private String planId;
    /**
     * 作业时间
     */
    private String planDate;
    /**
     * 检查频率，字典表 checkTime
     */
    private String planRate;
    /**
     * 检查频率单位，字典表 ghCheckUnit
     */
    private String planRateUnit;
    /**
     * 上次检查日期
     */
    private String lastCheckTime;
    /**
     * 剩余天数
     */
    private String leftCount;
    /**
     * 计划类型
     */
    private String planType;
    /**
     * 普通计划实例ID
     */
    private String instanceId;
    /**
     * 开始时间
     */
    private String planBDate;
    /**
     * 结束时间
     */
    private String planEDate;
    /**
     * 巡检间隔
     */
    private String planInterval;
    /**
     * 间隔单位
     */
    private String planIntervalUnit;
    /**
     * 下一次执行时间
     */
    private String nextExecuteTime;

    /**
     * Set to 0 at creation, the value an int field gets anyway. LitePal update calls skip fields
     * that hold their type's default value, so returning a saved plan to 0 needs
     * setToDefault("checkTime") rather than only the setter.
     */
    private int checkTime = 0;   //计划打卡状态

    private List<PlanAttr> attrList;    //任务参数

    private int id;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    /**
     * Holds a code from the checkTime dictionary named in its field comment; that dictionary
     * shares only its name with the int checkTime field, which holds a separate value.
     */
    public String getPlanRate() {
        return planRate;
    }

    public void setPlanRate(String planRate) {
        this.planRate = planRate;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }


    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getPlanEDate() {
        return planEDate;
    }

    public void setPlanEDate(String planEDate) {
        this.planEDate = planEDate;
    }

    public String getPlanBDate() {
        return planBDate;
    }

    public void setPlanBDate(String planBDate) {
        this.planBDate = planBDate;
    }

    public String getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(String leftCount) {
        this.leftCount = leftCount;
    }

    public String getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(String lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public String getPlanInterval() {
        return planInterval;
    }

    public void setPlanInterval(String planInterval) {
        this.planInterval = planInterval;
    }

    public String getPlanIntervalUnit() {
        return planIntervalUnit;
    }

    public void setPlanIntervalUnit(String planIntervalUnit) {
        this.planIntervalUnit = planIntervalUnit;
    }

    public String getNextExecuteTime() {
        return nextExecuteTime;
    }

    public void setNextExecuteTime(String nextExecuteTime) {
        this.nextExecuteTime = nextExecuteTime;
    }

    public List<PlanAttr> getAttrList() {
        return attrList;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list are seen here; it is null until
     * set.
     */
    public void setAttrList(List<PlanAttr> attrList) {
        this.attrList = attrList;
    }

    public String getPlanRateUnit() {
        return planRateUnit;
    }

    public void setPlanRateUnit(String planRateUnit) {
        this.planRateUnit = planRateUnit;
    }

    /**
     * Stays 0 on a new plan until LitePal saves it and fills in the generated key.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(int checkTime) {
        this.checkTime = checkTime;
    }
}
