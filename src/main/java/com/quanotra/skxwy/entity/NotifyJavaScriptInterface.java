/*
 * Bridges JavaScript in a WebView to NotifyDetailsActivity. Page calls post numbered messages to
 * the activity's mHandler, and getToken hands back the cached user's token.
 */
package com.quanotra.skxwy.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quanotra.skxwy.activity.notify.NotifyDetailsActivity;
import com.quanotra.skxwy.util.APPCache;

/**
 * JS 通知activity 消息
 */
public class NotifyJavaScriptInterface {
    private NotifyDetailsActivity context;


    public NotifyJavaScriptInterface(Context c) {

        // The cast runs at construction, so passing any Context that is not a
        // NotifyDetailsActivity throws ClassCastException here.
        this.context = (NotifyDetailsActivity) c;

    }

    /**
     * 页面配置：noback 发送消息 0，否则发送消息 1
     */
    @JavascriptInterface
    public String config(String q) {
        // A null q fails equals and falls through to message 1.
        if ("noback".equals(q)) {
            // Posting through mHandler hands the work to the handler's thread rather than the
            // WebView's bridge thread.
            context.mHandler.sendEmptyMessage(0);
        } else {
            context.mHandler.sendEmptyMessage(1);
        }
        return "JS call Andorid";
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closeActivity() {
        context.mHandler.sendEmptyMessage(2);
    }

    /**
     * 返回当前用户的 token，未登录时返回空串
     */
    @JavascriptInterface
    public String getToken() {
        if (APPCache.user != null) {
            return APPCache.user.getTokenId();
        } else {
            return "";
        }
    }

}
