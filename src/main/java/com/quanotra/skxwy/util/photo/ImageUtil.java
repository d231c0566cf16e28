/*
 * Loads a local image file as a Bitmap in two decode passes and turns it upright by its EXIF
 * orientation. getBitmap first reads only the bounds to pick a power-of-two sample size, then
 * decodes the scaled-down pixels. It asks readDegree for the rotation and, when that is non-zero,
 * draws a rotated copy and recycles the original.
 */
package com.quanotra.skxwy.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * 图片文件的读取。
 */
public class ImageUtil {

    /** 解码后长边不超过此值（按 2 的幂缩小），避免大照片占满内存 */
    private static final int MAX_SIDE = 2048;

    /**
     * 读取本地图片，按 EXIF 方向转正。文件不存在或无法解码时返回 null。
     */
    public static Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. They stay non-positive for a missing or undecodable file, which the next
        // check catches.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000 by 3000 photo gives 4000 > 2048 at sample 1, then 2000 at sample 2, so
        // it decodes at about 2000 by 1500.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = readDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source bitmap itself, and recycling that would invalidate
        // the result, hence the identity check.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** EXIF 记录的旋转角度 */
    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations fall through here and are not corrected.
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w("ImageUtil", "read exif of " + path, e);
            return 0;
        }
    }
}
