/*
 * Building unit with its rooms, passed between screens as Serializable. Serialization succeeds
 * only if the list implementation and every Room in it are serializable too. The getter hands back
 * the stored list, so changes made through it affect this object.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 楼栋（单元）及其房间列表；作为 Serializable 在界面间传递。
 */
public class Building implements Serializable {
    private String bdId; // 楼栋ID
    private String unitId; // 单元ID
    private String bdUnitName; // 楼栋单元名称
    private List<Room> listOfRoom; // 房间列表

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getBdUnitName() {
        return bdUnitName;
    }

    public void setBdUnitName(String bdUnitName) {
        this.bdUnitName = bdUnitName;
    }

    public List<Room> getListOfRoom() {
        return listOfRoom;
    }

    public void setListOfRoom(List<Room> listOfRoom) {
        this.listOfRoom = listOfRoom;
    }
}
