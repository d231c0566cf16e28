// Stand-in for the Getui push SDK's com.igexin.sdk.PushService (not served by any registry here): the
// base of the app's push service. There is no push server; a run hands a message to deliverMessage,
// which passes it on to the registered intent service the way the push service would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Delivers a pass-through message with the given payload to the intent service registered with
	 * PushManager.registerPushIntentService (created on first use), through onReceiveMessageData.
	 * False when push was not initialized or no intent service is registered, so nobody receives it.
	 */
	public static boolean deliverMessage(String taskId, String messageId, byte[] payload) {
		return PushManager.getInstance().deliver(taskId, messageId, payload);
	}
}
