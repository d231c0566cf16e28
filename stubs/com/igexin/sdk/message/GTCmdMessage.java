// Stand-in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (not served by any registry
// here): the result of a command sent to the push service.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {

	private final int action;

	public GTCmdMessage(String appid, String clientId, String pkgName, int action) {
		super(appid, clientId, pkgName);
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
