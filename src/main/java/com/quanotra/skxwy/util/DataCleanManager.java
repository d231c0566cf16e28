/*
 * Measures and empties both cache directories of the app by walking them recursively.
 * getFolderSize adds up file lengths and counts a null or missing directory as 0. deleteContents
 * removes children depth-first so each directory is empty before it is deleted, and it leaves the
 * two root directories in place. getFormatSize turns the byte total into short text in B, KB, MB
 * or GB.
 */
package com.quanotra.skxwy.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部与外部缓存目录）的统计和清理。用户、数据库与配置不在缓存目录中，不受影响。
 */
public class DataCleanManager {

    /**
     * 缓存总大小，如 "12.5KB"、"3.20MB"；没有缓存时返回 ""（设置页以空串表示“暂无缓存数据”）。
     */
    public static String getAllCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; getFolderSize
        // counts that as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /** 清除内部与外部缓存目录下的全部内容（目录本身保留）。 */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or for an unreadable folder, which then adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String getFormatSize(long size) {
        if (size <= 0) {
            return "";
        }
        // 1536 bytes gives kb 1.5, shown as "1.5KB"; 800 bytes stays "800B"; 5242880 bytes reaches
        // the MB branch as "5.00MB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(1, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
    }
}
