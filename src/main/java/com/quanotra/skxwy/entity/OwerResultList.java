/*
 * Generic wrapper for a query result: resultList carries items of type T and custMap carries
 * GetValue entries. Both stay null until set.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 业主查询接口的返回：resultList 为房屋下的人员，custMap 为附加信息的标题/值列表。
 */
public class OwerResultList<T> {
    private List<T> resultList;    //人员列表
    /** 附加信息，每项一个标题和值，由 OwerInfoAdapter 显示。 */
    private List<GetValue> custMap;

    public List<T> getResultList() {
        return resultList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }

    public List<GetValue> getCustMap() {
        return custMap;
    }

    public void setCustMap(List<GetValue> custMap) {
        this.custMap = custMap;
    }
}
