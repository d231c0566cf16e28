/*
 * Describes one approval message or notification: its ids, target URLs, arrival date, instance
 * name, push text, scene type and read state. All fields are strings stored as given, with plain
 * getters and setters.
 */
package com.quanotra.skxwy.entity;

public class ApproveMsg {
	private String msgId;
	/**
	 * Per the existing note, this must be set when the message is opened by URL.
	 */
	private String msgUrl;//url方式下必填
	private String msgBusiId;
	/**
	 * Kept as a string; no date parsing happens here.
	 */
	private String arriveDate;
	private String bizEntityId;
	private String sceneType;
	private String instName;
	private String pushContent;
	/**
	 * 0 未读  1已读
	 */
	private String type;
	private String taskId;
	private String notifyId;
	/**
	 * A second URL field, separate from msgUrl, with no rule here on which one is used.
	 */
	private String htmlUrl;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(String arriveDate) {
		this.arriveDate = arriveDate;
	}

	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getInstName() {
		return instName;
	}
	public void setInstName(String instName) {
		this.instName = instName;
	}
	public String getHtmlUrl() {
		return htmlUrl;
	}
	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	public String getBizEntityId() {
		return bizEntityId;
	}
	public void setBizEntityId(String bizEntityId) {
		this.bizEntityId = bizEntityId;
	}
	public String getMsgBusiId() {
		return msgBusiId;
	}
	public void setMsgBusiId(String msgBusiId) {
		this.msgBusiId = msgBusiId;
	}
	public String getSceneType() {
		return sceneType;
	}
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
	public String getPushContent() {
		return pushContent;
	}
	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
	/**
	 * Returns the read state as stored, null if it was never set.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	

}
