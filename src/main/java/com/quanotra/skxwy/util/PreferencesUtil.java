/*
 * Reads and writes one private SharedPreferences file named by PREFS_NAME. Every method goes
 * through prefs, which falls back to the VFunApplication instance when no context is given and
 * returns null when neither exists. Callers then return the default or skip the write.
 */
package com.quanotra.skxwy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanotra.skxwy.VFunApplication;

/**
 * 应用的 SharedPreferences 读写。不带 Context 的方法使用 VFunApplication 实例，
 * 应用未创建时读返回默认值、写不做任何事。
 */
public class PreferencesUtil {

    private static final String PREFS_NAME = "vfun_config";

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            context = VFunApplication.getInstance();
        }
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = prefs(null);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs(null);
        if (sp != null) {
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /** 未保存过时返回 "" */
    public static String getString(String key, Context context) {
        SharedPreferences sp = prefs(context);
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /** 删除该键 */
    public static void removeKey(String key, Context context) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    /** 把该键的值清成空串 */
    public static void clearKey(String key, Context context) {
        // Unlike removeKey, this leaves the key present with an empty value. getString returns ""
        // either way, but contains() tells the two apart.
        putString(key, "", context);
    }
}
