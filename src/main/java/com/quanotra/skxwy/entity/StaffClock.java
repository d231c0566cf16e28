package com.quanotra.skxwy.entity;

/**
 * 考勤统计的一类（迟到、早退、请假、缺卡、旷工）及人数
 */
public class StaffClock {
    /** 类型：CHIDAO、ZAOTUI、QINGJIA、QUEKA、KUANGGONG。 */
    private String typeName;
    private String nums;    //人数

    public StaffClock(String typeName, String nums) {
        this.typeName = typeName;
        this.nums = nums;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
