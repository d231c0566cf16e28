/*
 * Converts dp to pixels and reads the screen's pixel size from the context's display metrics.
 */
package com.quanotra.skxwy.util;

import android.content.Context;

/**
 * 尺寸换算与屏幕大小。
 */
public class DensityUtils {

    /** dp 转 px（四舍五入） */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values: 10dp at density 2.75 is 27.5, and
        // adding 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 屏幕宽度（px） */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
