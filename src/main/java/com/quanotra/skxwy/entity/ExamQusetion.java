/*
 * Full exam passed between answering screens as Serializable, holding the duration, the start and
 * end times, the status, the score and the question list. Serializing succeeds only if the list
 * and every Question in it are serializable as well.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一场考试：时长、起止时间、状态、得分与试题列表；作为 Serializable 在答题界面间传递。
 */
public class ExamQusetion implements Serializable {
    /**
     * Minutes held as text, so parse it before computing a deadline. For example, "90" gives 90 ×
     * 60 000 = 5 400 000 ms.
     */
    private String testTime; // 考试时长（分钟）
    private String testStartDate; // 开始时间 yyyy-MM-dd HH:mm
    /**
     * Uses the same yyyy-MM-dd HH:mm pattern as the start time, so one formatter parses both.
     */
    private String testEndDate; // 结束时间 yyyy-MM-dd HH:mm
    private String status; // 状态
    private String score; // 得分
    /**
     * The getter returns the stored list, so answers recorded on its Question items travel with
     * this object when it is passed on.
     */
    private List<Question> infQuesList; // 试题列表

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    public void setTestStartDate(String testStartDate) {
        this.testStartDate = testStartDate;
    }

    public String getTestEndDate() {
        return testEndDate;
    }

    public void setTestEndDate(String testEndDate) {
        this.testEndDate = testEndDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public List<Question> getInfQuesList() {
        return infQuesList;
    }

    public void setInfQuesList(List<Question> infQuesList) {
        this.infQuesList = infQuesList;
    }
}
