/*
 * Turns a list into JSON array text through one shared Gson instance; a null list gives the empty
 * array "[]" instead of Gson's "null".
 */
package com.quanotra.skxwy.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;

import java.util.List;

/**
 * JSON 数组参数。toJsonList 把列表转成 JSON 数组文本，如 ["a.jpg","b.jpg"]；
 * null 转成 "[]"。
 */
public class JsonList extends JSONArray {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJsonList(List<?> list) {
        if (list == null) {
            return "[]";
        }
        return GSON.toJson(list);
    }
}
