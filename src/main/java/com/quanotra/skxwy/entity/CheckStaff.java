/*
 * Person who can handle an offline inspection. The entry is downloaded with the offline data,
 * stored as a LitePal row and, once picked, passed back between screens as Serializable. singnHis
 * marks entries from the choice history, and isChoose records the pick itself.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * 离线巡检可选的处理人员，随离线数据下载后存于 LitePal；选中后作为 Serializable 传回。
 */
public class CheckStaff extends DataSupport implements Serializable {
    private String staffId; // 人员ID
    private String staffName; // 姓名
    private String icon; // 头像
    private String positionName; // 岗位
    private String onJobStatus; // 在岗状态
    /**
     * Compare with "1".equals(singnHis), so a null value reads as not in the history.
     */
    private String singnHis; // "1" 表示在选择历史中
    /**
     * Not marked transient, so Java serialization carries the selection along with the object. It
     * starts false on every newly built instance.
     */
    private boolean isChoose; // 是否选中
    /**
     * The person's own identity is staffId, so match people by staffId and not by this row id.
     */
    private int id; // LitePal 行ID

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getOnJobStatus() {
        return onJobStatus;
    }

    public void setOnJobStatus(String onJobStatus) {
        this.onJobStatus = onJobStatus;
    }

    public String getSingnHis() {
        return singnHis;
    }

    public void setSingnHis(String singnHis) {
        this.singnHis = singnHis;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
