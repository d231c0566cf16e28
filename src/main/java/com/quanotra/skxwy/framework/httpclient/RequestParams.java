package com.quanotra.skxwy.framework.httpclient;

/**
 * 请求参数，沿用 android-async-http 1.4.11 的 RequestParams（put、toString 等都由它提供）。
 * 只有文本字段时以 application/x-www-form-urlencoded 发出，带文件时以 multipart/form-data 发出。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public RequestParams() {
        super();
    }
}
