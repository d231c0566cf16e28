package com.quanotra.skxwy.framework.httpclient.plus;

import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 把答复的正文（UTF-8 文本）连同请求码交给 HttpClientCallBack。
 * 在有 Looper 的线程（通常是主线程）创建时，回调在该线程上执行；
 * 在没有 Looper 的线程创建时，回调在请求的工作线程上执行。
 */
public class TextHandler extends TextHttpResponseHandler {

    private final int requestCode;
    private final HttpClientCallBack callBack;

    public TextHandler(int requestCode, HttpClientCallBack callBack) {
        super();
        this.requestCode = requestCode;
        this.callBack = callBack;
        if (Looper.myLooper() == null) {
            // 无 Looper 时库会转为同步模式，AsyncHttpClient 不接受；改为在工作线程上回调
            setUsePoolThread(true);
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (callBack != null) {
            callBack.onTextSuccess(requestCode, headers, responseString);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (callBack != null) {
            callBack.onTextFailure(requestCode, headers, responseString, throwable);
        }
    }
}
