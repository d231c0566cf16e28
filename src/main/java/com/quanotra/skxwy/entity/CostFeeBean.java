/*
 * Holds room counts for a charging overview together with its list of Floor entries.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 收费楼盘楼栋实体
 */
public class CostFeeBean {
    /**
     * The counts are Strings, so arithmetic needs parsing first; for example,
     * Integer.parseInt("12") gives 12. Each count is null until set.
     */
    private String normalRooms;// 在账户数
    private String arrearRooms;// 欠账户数
    private List<Floor> floors;// 楼栋房屋信息
    private String unCheckRooms;//未出账户数

    public String getArrearRooms() {
        return arrearRooms;
    }

    public void setArrearRooms(String arrearRooms) {
        this.arrearRooms = arrearRooms;
    }

    public String getNormalRooms() {
        return normalRooms;
    }

    public void setNormalRooms(String normalRooms) {
        this.normalRooms = normalRooms;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    public String getUnCheckRooms() {
        return unCheckRooms;
    }

    public void setUnCheckRooms(String unCheckRooms) {
        this.unCheckRooms = unCheckRooms;
    }
}
