package com.quanotra.skxwy.framework.httpclient.plus;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 把答复的正文（按 UTF-8 转成文本）连同请求码交给 HttpClientCallBack。
 * 在有 Looper 的线程（通常是主线程）创建时，回调在该线程上执行；
 * 在没有 Looper 的线程创建时，回调在请求的工作线程上执行。
 */
public class TextHandler extends AsyncHttpResponseHandler {

    private final int requestCode;
    private final HttpClientCallBack callBack;

    public TextHandler(int requestCode, HttpClientCallBack callBack) {
        // 无 Looper 的线程上不能投递回调，改在工作线程上回调
        super(Looper.myLooper() == null);
        this.requestCode = requestCode;
        this.callBack = callBack;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (callBack != null) {
            callBack.onTextSuccess(requestCode, headers,
                    TextHttpResponseHandler.getResponseString(responseBody, getCharset()));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (callBack != null) {
            callBack.onTextFailure(requestCode, headers,
                    TextHttpResponseHandler.getResponseString(responseBody, getCharset()), error);
        }
    }
}
