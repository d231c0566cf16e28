/*
 * Holds one row of a per-building tally, with the finished and undone counts kept as strings and
 * set together by the single constructor; there is no no-argument constructor.
 */
package com.quanotra.skxwy.entity;

public class ReportFormItem {

    /**
     * finishNum : 2
     * UnDoNum : 3
     */

    private String building;
    private String finishNum;
    /**
     * Capitalized to match the UnDoNum key in the sample above; the constructor and setter assign
     * it without this because their parameter differs only in case.
     */
    private String UnDoNum;

    public ReportFormItem(String building, String finishNum, String unDoNum) {
        this.building = building;
        this.finishNum = finishNum;
        UnDoNum = unDoNum;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(String finishNum) {
        this.finishNum = finishNum;
    }

    public String getUnDoNum() {
        return UnDoNum;
    }

    public void setUnDoNum(String unDoNum) {
        UnDoNum = unDoNum;
    }
}
