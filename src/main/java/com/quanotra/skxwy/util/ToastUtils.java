/*
 * Shows a short toast and does nothing for a null context.
 */
package com.quanotra.skxwy.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        // Passing the application context means the toast holds no reference to an activity that
        // may finish while it is shown.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
