/*
 * Holds the three counts shown for my work (to-do, done and in-progress items) as strings, so a
 * caller must parse each one and handle null when a count was never set.
 */
package com.quanotra.skxwy.entity;

/**
 * 我的工作条目数
 *
 */
public class WorkNum {

    private String undoWorkNum;  //待办工作条目数
    private String doneWorkNum;  //我的已办工作条目数
    private String submitWorkNum;//我的在办工作条目数


    public String getUndoWorkNum() {
        return undoWorkNum;
    }

    public void setUndoWorkNum(String undoWorkNum) {
        this.undoWorkNum = undoWorkNum;
    }

    public String getDoneWorkNum() {
        return doneWorkNum;
    }

    public void setDoneWorkNum(String doneWorkNum) {
        this.doneWorkNum = doneWorkNum;
    }

    public String getSubmitWorkNum() {
        return submitWorkNum;
    }

    public void setSubmitWorkNum(String submitWorkNum) {
        this.submitWorkNum = submitWorkNum;
    }
}
