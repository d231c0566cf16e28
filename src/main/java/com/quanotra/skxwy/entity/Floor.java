/*
 * Floor label, kept as text, together with the rooms on that floor. The getter returns the stored
 * list, so edits made through it change this object.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 楼层及其房间（CostFeeBean.floors）。
 */
public class Floor {
    private String floor; // 楼层
    private List<Room> rooms; // 房间列表

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }
}
