package com.quanotra.skxwy.framework.httpclient.plus;

import cz.msebera.android.httpclient.Header;

/**
 * 文本请求的回调。requestCode 是发请求时交给 TextHandler 的请求码，用来区分是哪个请求的答复。
 */
public interface HttpClientCallBack {

    /**
     * 请求成功（2xx），text 为答复的正文
     */
    void onTextSuccess(int requestCode, Header[] headers, String text);

    /**
     * 请求失败（连不上、超时或非 2xx），text 为答复的正文（可能为 null）
     */
    void onTextFailure(int requestCode, Header[] headers, String text, Throwable error);
}
