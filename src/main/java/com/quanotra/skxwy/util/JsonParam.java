/*
 * Extends JSONObject so that every put returns the JsonParam itself for chaining and turns a
 * JSONException into a warning log. Each primitive overload boxes its value and routes it through
 * the Object put, so all of them share its wrapping and error handling.
 */
package com.quanotra.skxwy.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * 请求里的 JSON 对象参数（simpleArgs、jsonParam 等）。放进 RequestParams 时以 toString()
 * 的 JSON 文本发送，放进 JSONArray 或另一个 JsonParam 时作为嵌套对象。
 * put 不抛出受检异常：键为 null 或数值非有限时只记日志、不放入；值为 null 时按 JSONObject
 * 的规则去掉该键；List、Set、Map 和数组转成 JSON 数组或对象。
 */
public class JsonParam extends JSONObject {

    private static final String TAG = "JsonParam";

    @Override
    public JsonParam put(String name, Object value) {
        if (value instanceof Collection || value instanceof Map
                || (value != null && value.getClass().isArray())) {
            // JSONObject.wrap turns collections and maps into a JSONArray or JSONObject and arrays
            // into a JSONArray. Stored unwrapped, they would be written as a quoted toString text
            // instead of as JSON structures.
            value = JSONObject.wrap(value);
        }
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // The exception is logged and dropped, so a key whose put fails is simply absent from
            // the object.
            Log.w(TAG, "put " + name + " failed", e);
        }
        return this;
    }

    @Override
    public JsonParam put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public JsonParam put(String name, double value) {
        return put(name, (Object) value);
    }

    @Override
    public JsonParam put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public JsonParam put(String name, long value) {
        return put(name, (Object) value);
    }
}
