/*
 * Pairs a list of attendance records with a string map of the current attendance info.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Description: 签到记录
 */
public class ClockHistory implements Serializable {
    /**
     * Serializable, so Java serialization of a ClockHistory succeeds only if the list and map
     * instances set here are themselves serializable; ClockResult elements are.
     */
    private List<ClockResult> attendStaffList;//签到记录列表
    private Map<String, String> attendInfoMap;//当前签到信息

    public List<ClockResult> getAttendStaffList() {
        return attendStaffList;
    }

    public void setAttendStaffList(List<ClockResult> attendStaffList) {
        this.attendStaffList = attendStaffList;
    }

    public Map<String, String> getAttendInfoMap() {
        return attendInfoMap;
    }

    public void setAttendInfoMap(Map<String, String> attendInfoMap) {
        this.attendInfoMap = attendInfoMap;
    }
}
