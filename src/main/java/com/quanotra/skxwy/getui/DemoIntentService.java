/*
 * Turns each transparent-message payload into a UTF-8 string and posts it as message what 0
 * through the application's static sendMessage; a null payload is dropped.
 */
package com.quanotra.skxwy.getui;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quanotra.skxwy.VFunApplication;

import java.nio.charset.StandardCharsets;

/**
 * 接收个推消息的服务：透传消息的内容（JSON 字符串）以 what 0 交给 VFunApplication.sendMessage，
 * 由 VfunHandler 转给首页（MainActivity.getuiMessage）打开对应界面；没有首页时留在 payloadData，
 * 下一个显示的界面（BaseActivity.onResume）打开它。
 */
public class DemoIntentService extends GTIntentService {

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		if (msg.getPayload() == null) {
			return;
		}
		// Message.obtain reuses a pooled message instead of allocating a new one each time.
		Message message = Message.obtain();
		message.what = 0;
		message.obj = new String(msg.getPayload(), StandardCharsets.UTF_8);
		VFunApplication.sendMessage(message);
	}
}
