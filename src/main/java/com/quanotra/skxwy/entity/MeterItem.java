/*
 * Groups a title with a list of MeterCount entries. The list stays null until setListMap is
 * called, so a reader must check it before iterating.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 能源统计明细的一组：标题与各表的统计。
 */
public class MeterItem {
    private String title; // 标题
    private List<MeterCount> listMap; // 统计列表

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MeterCount> getListMap() {
        return listMap;
    }

    public void setListMap(List<MeterCount> listMap) {
        this.listMap = listMap;
    }
}
