// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage (not served by any
// registry here): a notification shown or clicked.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {

	private final String taskId;
	private final String messageId;
	private final String title;
	private final String content;

	public GTNotificationMessage(String appid, String clientId, String pkgName,
			String taskId, String messageId, String title, String content) {
		super(appid, clientId, pkgName);
		this.taskId = taskId;
		this.messageId = messageId;
		this.title = title;
		this.content = content;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
