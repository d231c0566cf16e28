// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTTransmitMessage (not served by any
// registry here): a pass-through message whose payload the app reads.
package com.igexin.sdk.message;

public class GTTransmitMessage extends GTPushMessage {

	private final String taskId;
	private final String messageId;
	private final String payloadId;
	private final byte[] payload;

	public GTTransmitMessage(String appid, String clientId, String pkgName,
			String taskId, String messageId, String payloadId, byte[] payload) {
		super(appid, clientId, pkgName);
		this.taskId = taskId;
		this.messageId = messageId;
		this.payloadId = payloadId;
		this.payload = payload;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getPayloadId() {
		return payloadId;
	}

	public byte[] getPayload() {
		return payload;
	}
}
