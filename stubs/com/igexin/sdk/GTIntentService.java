// Stand-in for the Getui push SDK's com.igexin.sdk.GTIntentService (not served by any registry here):
// the base of the app's service that receives what the push service reports. The app overrides the
// callbacks it needs; PushService.deliverMessage calls onReceiveMessageData.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	/** Gives a service built by PushManager its context, as the system does for a started service. */
	final void attach(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onReceiveServicePid(Context context, int pid) {
	}

	public void onReceiveClientId(Context context, String clientid) {
	}

	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
	}

	public void onReceiveOnlineState(Context context, boolean online) {
	}

	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	}

	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	}
}
