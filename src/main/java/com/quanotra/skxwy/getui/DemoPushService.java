package com.quanotra.skxwy.getui;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务：VFunApplication 用它初始化 PushManager，推送通道由 SDK 的 PushService 维持，
 * 收到的消息交给 DemoIntentService。
 */
public class DemoPushService extends PushService {

}
