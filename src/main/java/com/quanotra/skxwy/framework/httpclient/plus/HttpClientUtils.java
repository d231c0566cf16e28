package com.quanotra.skxwy.framework.httpclient.plus;

import android.content.Context;

import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.util.APPCache;

/**
 * 网络请求的入口：新建客户端、准备每个请求都带的参数。
 * 地址设置（系统属性 skxwy.backend）由 AsyncHttpClient 统一处理。
 */
public class HttpClientUtils {

    private HttpClientUtils() {
    }

    /**
     * 新建一个请求客户端
     */
    public static AsyncHttpClient newClient() {
        return new AsyncHttpClient();
    }

    /**
     * 每个请求都带的参数：已登录时带上当前用户的 tokenId（调用方再 put 同名参数时会覆盖它）。
     * 未登录（如登录、取验证码）时为空参数。
     */
    public static RequestParams getBaseRequestParams(Context context) {
        RequestParams params = new RequestParams();
        if (APPCache.user != null) {
            String tokenId = APPCache.user.getTokenId();
            if (tokenId != null && tokenId.length() > 0) {
                params.put("tokenId", tokenId);
            }
        }
        return params;
    }
}
