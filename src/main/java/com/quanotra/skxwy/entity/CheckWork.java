/*
 * Inspection device record that serves both as a LitePal row and as the shape of the server
 * response. One object therefore carries the device fields, the plan and unit lists and, only in
 * the offline download, the staff list and plan notes. The lists and the map stay null unless
 * filled, and each getter returns the stored reference, so changes made through it alter this
 * object.
 */
package com.quanotra.skxwy.entity;

import java.util.List;
import java.util.Map;
import org.litepal.crud.DataSupport;

/**
 * 巡检设备（作业对象）及其计划列表；
 * 离线巡检时连同计划、单位存于 LitePal（Plan 与 Company 表的 checkwork_id 指向本表）。
 * 离线下载的返回实体还带计划说明与人员列表。
 */
public class CheckWork extends DataSupport {
    private String obId; // 设备实例ID
    private String obName; // 设备名称
    private String obCode; // 设备编码
    private String obPosition; // 设备位置
    private String typeId; // 设备类型ID
    /**
     * A digit held as text. Compare it as a string, for example "1".equals(status), instead of
     * parsing it.
     */
    private String status; // 设备状态 1-4
    /**
     * Compare with "1".equals(isSao), so a null flag simply does not match.
     */
    private String isSao; // "1" 表示扫码置顶
    private List<Plan> planList; // 计划列表
    private List<Company> companyList; // 单位列表
    /**
     * CheckStaff is itself a LitePal entity, so these people can be saved as their own rows once
     * downloaded.
     */
    private List<CheckStaff> staffList; // 处理人员（离线下载返回）
    /**
     * Keys and values are both text. Look up a note by key and expect null for a key that is not
     * present.
     */
    private Map<String, String> planInfoMap; // 计划说明（离线下载返回）
    private int id; // LitePal 行ID

    public String getObId() {
        return obId;
    }

    public void setObId(String obId) {
        this.obId = obId;
    }

    public String getObName() {
        return obName;
    }

    public void setObName(String obName) {
        this.obName = obName;
    }

    public String getObCode() {
        return obCode;
    }

    public void setObCode(String obCode) {
        this.obCode = obCode;
    }

    public String getObPosition() {
        return obPosition;
    }

    public void setObPosition(String obPosition) {
        this.obPosition = obPosition;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsSao() {
        return isSao;
    }

    public void setIsSao(String isSao) {
        this.isSao = isSao;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public List<Company> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<Company> companyList) {
        this.companyList = companyList;
    }

    public List<CheckStaff> getStaffList() {
        return staffList;
    }

    public void setStaffList(List<CheckStaff> staffList) {
        this.staffList = staffList;
    }

    public Map<String, String> getPlanInfoMap() {
        return planInfoMap;
    }

    public void setPlanInfoMap(Map<String, String> planInfoMap) {
        this.planInfoMap = planInfoMap;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
