package com.quanotra.skxwy.getui;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.util.L;

import java.nio.charset.StandardCharsets;

/**
 * 接收个推消息的服务：透传消息的内容（JSON 字符串）以 what 0 交给 VFunApplication.sendMessage，
 * 由 VfunHandler 转给首页（MainActivity.getuiMessage）打开对应界面；同时广播 GETUI_MESSAGE，
 * 让消息列表刷新。
 */
public class DemoIntentService extends GTIntentService {

	private static final String TAG = "DemoIntentService";
	/** VfunHandler 处理推送内容的消息号 */
	public static final int MSG_PAYLOAD = 0;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		L.e(TAG, "onReceiveClientId -> clientid = " + clientid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();
		if (payload == null) {
			L.e(TAG, "receiver payload = null");
			return;
		}
		String data = new String(payload, StandardCharsets.UTF_8);
		L.d(TAG, "receiver payload = " + data);

		Message message = Message.obtain();
		message.what = MSG_PAYLOAD;
		message.obj = data;
		VFunApplication.sendMessage(message);

		// 消息列表（MessageFragment）收到后刷新
		Intent intent = new Intent("GETUI_MESSAGE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("tab", "message");
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
	}
}
