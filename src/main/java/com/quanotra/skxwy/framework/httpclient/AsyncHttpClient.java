package com.quanotra.skxwy.framework.httpclient;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 项目的异步请求客户端，建立在 android-async-http 1.4.11 之上。
 * 另加一个地址设置：系统属性 {@value #BACKEND_PROPERTY} 给出时（如 http://127.0.0.1:8080），
 * 每个请求都改发到该服务器，路径和查询串不变；未给出时各地址照写的发出。
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    /** 指向后台替身（或别的服务器）的系统属性名 */
    public static final String BACKEND_PROPERTY = "skxwy.backend";

    public AsyncHttpClient() {
        super();
    }

    /**
     * 设置给出的服务器地址（去掉末尾的 /），未给出或为空时返回 null。
     */
    public static String backend() {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (base == null || base.trim().length() == 0) {
            return null;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * 设置给出时，把地址换到该服务器上，保留原路径和查询串（#后的片段本不发送，舍去）；
     * 未给出时原样返回。
     */
    public static String redirect(String url) {
        String base = backend();
        if (base == null || url == null) {
            return url;
        }
        // 去掉 scheme://host[:port]，余下的路径和查询串接到设置的服务器后面
        String rest = url;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
            int end = 0;
            while (end < rest.length() && "/?#".indexOf(rest.charAt(end)) < 0) {
                end++;
            }
            rest = rest.substring(end);
        }
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        if (rest.length() > 0 && rest.charAt(0) != '/') {
            rest = "/" + rest;
        }
        return base + rest;
    }

    /**
     * 所有请求方法（get/post/put/...）最后都经过这里，地址在此统一改换。
     */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                                        HttpUriRequest uriRequest, String contentType,
                                        ResponseHandlerInterface responseHandler, Context context) {
        if (backend() != null && uriRequest instanceof HttpRequestBase) {
            HttpRequestBase request = (HttpRequestBase) uriRequest;
            request.setURI(URI.create(redirect(request.getURI().toString())));
        }
        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }
}
