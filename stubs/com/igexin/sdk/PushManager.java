// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry here).
// It keeps what the app registers; messages come in through PushService.deliverMessage.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private Context context;
	private Class<? extends Service> pushServiceClass;
	private Class<? extends GTIntentService> intentServiceClass;
	private GTIntentService intentService;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Starts push for the app with its own push service class. */
	public synchronized void initialize(Context context, Class<? extends Service> userServiceClass) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.pushServiceClass = userServiceClass;
		this.intentService = null;
	}

	/** The service whose callbacks receive messages and events. */
	public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentServiceClass) {
		this.intentServiceClass = userIntentServiceClass;
		this.intentService = null;
	}

	synchronized boolean deliver(String taskId, String messageId, byte[] payload) {
		if (context == null || pushServiceClass == null || intentServiceClass == null) {
			return false;
		}
		if (intentService == null) {
			try {
				GTIntentService service = intentServiceClass.getDeclaredConstructor().newInstance();
				service.attach(context);
				service.onCreate();
				intentService = service;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
			}
		}
		intentService.onReceiveMessageData(context, new GTTransmitMessage(null, null,
				context.getPackageName(), taskId, messageId, null, payload));
		return true;
	}
}
