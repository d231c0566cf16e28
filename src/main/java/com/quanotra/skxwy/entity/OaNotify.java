/*
 * Holds one notice record as plain fields with matching getters and setters; no method checks,
 * converts or derives anything, so every value reads back exactly as it was set. Most fields are
 * text, including flags and counts such as isComment, commentNum, ifQues and isReadTrack. clickNum
 * is the only int, so an unset clickNum reads 0 while an unset commentNum reads null.
 */
package com.quanotra.skxwy.entity;

public class OaNotify{
	private String notifyId;
	private String notifySection;
	private String notifyType;
	private String notifyTitle;
	private String notifyerType;
	private String publishDate;
	private String newsImgUrl;
	private String isComment;//是否可以评论
	private String commentNum;//评论人数
	private String htmlUrl;//HTML链接
	/**
	 * Kept as text, so test it against the strings "0", "1" and "2" rather than numbers; any other
	 * value, including null, passes through unchanged.
	 */
	private String ifQues;//是否有问卷信息(0没有，1:有，2已填写)
	/**
	 * An int, so a record whose click count was never set reports 0, not null, and cannot be told
	 * apart from one with no clicks.
	 */
	private int clickNum;//点击量
	private String isReadTrack;//是否需要阅读跟踪     #0不需要  1需要
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public String getNotifySection() {
		return notifySection;
	}
	public void setNotifySection(String notifySection) {
		this.notifySection = notifySection;
	}
	public String getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	public String getNotifyTitle() {
		return notifyTitle;
	}
	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}
	public String getNotifyerType() {
		return notifyerType;
	}
	public void setNotifyerType(String notifyerType) {
		this.notifyerType = notifyerType;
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

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public String getIfQues() {
		return ifQues;
	}

	public void setIfQues(String ifQues) {
		this.ifQues = ifQues;
	}

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public String getIsReadTrack() {
		return isReadTrack;
	}

	public void setIsReadTrack(String isReadTrack) {
		this.isReadTrack = isReadTrack;
	}
}
