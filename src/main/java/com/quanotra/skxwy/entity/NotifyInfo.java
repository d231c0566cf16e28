/*
 * Carries one notice list item: its id, kind, title, publish date, list image address, comment and
 * like flags, like and comment counts, a read-tracking flag and a status code. Every field is a
 * String with a plain getter and setter, so flags and counts arrive as text and callers convert
 * them.
 */
package com.quanotra.skxwy.entity;

public class NotifyInfo {
    private String notifyId;//编号
    private String notifyKind;//分类
    private String notifyTitle;//标题
    private String publishDate;//发布时间
    private String newsImgUrl;//新闻列表图片
    /**
     * isComment, isAnswer and isReadTrack are text flags. This class does not define which values
     * mean yes, so the meaning of each value is left to the code that reads them.
     */
    private String isComment;//是否允许评论
    private String isAnswer;//是否点赞
    /**
     * clickNum and commentNum are counts kept as text. Parse them before adding or comparing,
     * because string order puts "10" before "9".
     */
    private String clickNum;//点赞人数
    private String isReadTrack;//是否记录阅读轨迹
    /**
     * The listed codes are stored verbatim, and nothing here rejects a value outside them.
     */
    private String status;//是否已读（3-已读动作；2-发布；1-待发布）
    private String commentNum;//评论数

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyKind() {
        return notifyKind;
    }

    public void setNotifyKind(String notifyKind) {
        this.notifyKind = notifyKind;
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

    public String getNewsImgUrl() {
        return newsImgUrl;
    }

    public void setNewsImgUrl(String newsImgUrl) {
        this.newsImgUrl = newsImgUrl;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }

    public String getClickNum() {
        return clickNum;
    }

    public void setClickNum(String clickNum) {
        this.clickNum = clickNum;
    }

    public String getIsReadTrack() {
        return isReadTrack;
    }

    public void setIsReadTrack(String isReadTrack) {
        this.isReadTrack = isReadTrack;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }
}
