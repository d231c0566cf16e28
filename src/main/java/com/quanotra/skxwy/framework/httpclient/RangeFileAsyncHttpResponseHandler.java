package com.quanotra.skxwy.framework.httpclient;

import java.io.File;

/**
 * 断点续传下载到文件，沿用 android-async-http 1.4.11 的同名处理器：
 * 已有部分时带 Range 头续传，进度经 onProgress 报出，结果经 onSuccess/onFailure(..., File) 报出。
 */
public abstract class RangeFileAsyncHttpResponseHandler
        extends com.loopj.android.http.RangeFileAsyncHttpResponseHandler {

    public RangeFileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
