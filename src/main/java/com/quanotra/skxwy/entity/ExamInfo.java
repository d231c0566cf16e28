/*
 * Entry in the exam list. status is a numeric code held as text, so compare it with equals, for
 * example "2".equals(status) for an exam still to be answered. score is text as well and stays
 * null until set.
 */
package com.quanotra.skxwy.entity;

/**
 * 在线考试列表的一项。status：2 待答题，3 可查看结果，4 阅卷中。
 */
public class ExamInfo {
    private String notifyId; // 考试通知ID
    private String notifyTitle; // 标题
    private String publishDate; // 发布时间
    /**
     * Parse it with exactly the pattern yyyy-MM-dd HH:mm before comparing it with the current
     * time. A value that includes seconds or uses another layout will not match that pattern.
     */
    private String endDate; // 截止时间 yyyy-MM-dd HH:mm
    private String status; // 考试状态
    private String score; // 得分

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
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
}
