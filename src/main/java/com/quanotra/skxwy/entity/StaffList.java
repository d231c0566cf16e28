package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 多选员工的结果，经 Intent 整体传递，故可序列化。
 */
public class StaffList implements Serializable {
    private List<Staff> staffList;    //选中的员工

    public List<Staff> getStaffList() {
        return staffList;
    }

    public void setStaffList(List<Staff> staffList) {
        this.staffList = staffList;
    }
}
