/*
 * Exposes three methods to page scripts: two post messages to the hosting WorkWebActivity's
 * handler, and one returns the cached user token or an empty string.
 */
package com.quanotra.skxwy.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.quanotra.skxwy.activity.web.WorkWebActivity;
import com.quanotra.skxwy.util.APPCache;

public class JavaScriptinterface {
    private WorkWebActivity context;

    /**
     * Casts the context, so passing anything but a WorkWebActivity throws ClassCastException.
     */
    public JavaScriptinterface(Context context) {
        this.context = (WorkWebActivity) context;
    }

    //JS调用android的方法
    @JavascriptInterface//仍然必不可少
    public String config(String params) {
        // Any value other than noback, including null, takes the else branch.
        if ("noback".equals(params)) {
            context.mHandler.sendEmptyMessage(WorkWebActivity.JS_NO_BACK);
        } else {
            context.mHandler.sendEmptyMessage(WorkWebActivity.JS_SHOW_CLOSE);
        }
        return "JS call Andorid";
    }

    //JS调用android的方法
    @JavascriptInterface//仍然必不可少
    public void closeActivity() {
        context.mHandler.sendEmptyMessage(WorkWebActivity.JS_CLOSE);
    }

    @JavascriptInterface
    public String getToken() {
        if (APPCache.user != null) {
            return APPCache.user.getTokenId();
        } else {
            return "";
        }
    }
}
