/*
 * Offline inspection entry waiting to be uploaded, stored as a LitePal row. The request parameters
 * are kept already serialized as JSON text in result. checkWork and plan are null on a freshly
 * read row until they are looked up by obId and instanceId and then set.
 */
package com.quanotra.skxwy.entity;

import org.litepal.crud.DataSupport;

/**
 * 离线巡检录入的一条待提交记录，存于 LitePal。result 为提交参数的 JSON；
 * checkWork 与 plan 在列表显示前按 obId、instanceId 查出后设置。
 */
public class CheckTasktLocal extends DataSupport {
    private String instanceId; // 计划实例ID
    private String obId; // 设备实例ID
    /**
     * Stored as written; the entity does not parse it, so decode it with the same JSON layout that
     * was used to build it.
     */
    private String result; // 提交参数 JSON
    private String checkTime; // 记录时间
    /**
     * A text flag, not a boolean, so compare it against the exact value the writer stores.
     */
    private String isRepair; // 是否报修
    private CheckWork checkWork; // 所属设备
    private Plan plan; // 所属计划
    private int id; // LitePal 行ID

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getObId() {
        return obId;
    }

    public void setObId(String obId) {
        this.obId = obId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getIsRepair() {
        return isRepair;
    }

    public void setIsRepair(String isRepair) {
        this.isRepair = isRepair;
    }

    public CheckWork getCheckWork() {
        return checkWork;
    }

    public void setCheckWork(CheckWork checkWork) {
        this.checkWork = checkWork;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
