/*
 * Holds one comment as four strings: author, avatar address, time and text. It has plain getters
 * and setters and no logic.
 */
package com.quanotra.skxwy.entity;

/**
 * 通知评论（getCommentList 返回的一行）
 */
public class NotifyComment {
    private String userName;    //评论人
    private String userIcon;    //评论人头像地址
    /**
     * The time stays a String, so sorting or reformatting comments by date needs parsing in the
     * caller.
     */
    private String commentDate;    //评论时间
    private String commentInfo;    //评论内容

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }
}
