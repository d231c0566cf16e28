/*
 * Debug logging wrappers that forward to android.util.Log only while Constant.DEBUG_MODE is true.
 */
package com.quanotra.skxwy.util;

import android.util.Log;

/**
 * 日志工具，只在 Constant.DEBUG_MODE 打开时输出。
 */
public class L {

    public static void d(String tag, String msg) {
        if (Constant.DEBUG_MODE) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Constant.DEBUG_MODE) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
