/*
 * Collects static helpers for screen size, package version info and bitmap work. The
 * file-producing methods load a bitmap through ImageUtil.getBitmap, may downscale or stamp it, and
 * pass it to saveJpeg. saveJpeg writes quality-90 JPEG to a new file in the external cache
 * directory, or in the internal one when that is null. The head and cache variants share
 * saveScaled and differ only in long-side limit and file-name prefix. ratio and getImageThumbnail
 * return bitmaps, not files.
 */
package com.quanotra.skxwy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.quanotra.skxwy.util.photo.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * 应用信息、屏幕尺寸与图片处理。生成的图片都写在应用缓存目录（优先外部缓存）下的新文件中，
 * 不改动原图。
 */
public class APPUtils {

    private static final String TAG = "APPUtils";
    /** 头像缩略图长边 */
    private static final int HEAD_SIDE = 300;
    /** 上传用压缩图长边 */
    private static final int CACHE_SIDE = 1280;

    /** 屏幕宽度（px） */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 安装包的 versionCode，取不到时为 0 */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        // Both version getters go through packageInfo, which logs and returns null if this package
        // is not found, so callers get 0 or an empty string instead of an exception.
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 安装包的 versionName，取不到时为 "" */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package info", e);
            return null;
        }
    }

    /**
     * 保持宽高比缩放到恰好铺满 width x height，超出部分居中裁掉。bitmap 为 null 时返回 null，
     * 目标尺寸无效时原样返回。
     */
    public static Bitmap ratio(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The larger scale makes the image cover both sides: a 400x200 bitmap into 100x100 gives
        // max(0.25, 0.5) = 0.5, so it becomes 200x100, and the translate of -50 trims 50px from
        // each side horizontally.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** 本地图片的 width x height 居中裁剪缩略图；无法读取时返回 null */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = ImageUtil.getBitmap(path);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // OPTIONS_RECYCLE_INPUT lets the framework recycle the decoded full-size bitmap once the
        // thumbnail is made, so that bitmap must not be used afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 头像用的小图（长边不超过 300px），返回新文件路径；无法读取时返回 null */
    public static String getHeadImageThumbnail(Context context, String path) {
        return saveScaled(context, path, HEAD_SIDE, "head_");
    }

    /** 上传用的压缩图（长边不超过 1280px），返回新文件路径；无法读取时返回 null */
    public static String getCacheImageThumbnail(Context context, String path) {
        return saveScaled(context, path, CACHE_SIDE, "cache_");
    }

    private static String saveScaled(Context context, String path, int maxSide, String prefix) {
        Bitmap bitmap = ImageUtil.getBitmap(path);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Only images over the limit shrink: a 4000x3000 photo with limit 1280 scales by 0.32 to
        // 1280x960, while a 1000x800 one is saved at its own size.
        if (longSide > maxSide) {
            float scale = (float) maxSide / longSide;
            // Math.max(1, ...) stops a very thin image from rounding a side down to zero, which
            // createScaledBitmap rejects.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return saveJpeg(context, bitmap, prefix);
    }

    /**
     * 在图片右下角加当前时间（yyyy-MM-dd HH:mm）水印，存为缓存目录下的新文件并返回其路径。
     * 图片无法读取或保存失败时返回原路径。
     */
    public static String drawTextToBitmap(Context context, String path) {
        Bitmap source = ImageUtil.getBitmap(path);
        if (source == null) {
            return path;
        }
        // Canvas needs a mutable bitmap, so an immutable decoded one is copied first; if the copy
        // fails, the original path is returned.
        Bitmap bitmap = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return path;
        }
        String time = DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm");
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // 字号随图片宽度变化，不小于 12dp
        paint.setTextSize(Math.max(bitmap.getWidth() / 24f, DensityUtils.dip2px(context, 12)));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Half the text size is the margin from the right and bottom edges; subtracting descent
        // keeps letters with tails inside the image.
        float margin = paint.getTextSize() / 2;
        float x = bitmap.getWidth() - paint.measureText(time) - margin;
        float y = bitmap.getHeight() - margin - paint.getFontMetrics().descent;
        canvas.drawText(time, x, y, paint);
        String saved = saveJpeg(context, bitmap, "wm_");
        return saved == null ? path : saved;
    }

    /** 以 JPEG 存到缓存目录下的新文件，失败返回 null */
    private static String saveJpeg(Context context, Bitmap bitmap, String prefix) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Millisecond time plus a nanoTime remainder below 100000 makes it unlikely that two saves
        // in the same millisecond share a name.
        File file = new File(dir, prefix + System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + ".jpg");
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "save " + file, e);
            return null;
        }
    }
}
