/*
 * Stamps lines of text onto a bitmap and overwrites a file with the result as JPEG. draw works on
 * the bitmap itself when it is mutable, and otherwise on an ARGB_8888 copy. It lays the lines out
 * upward from the bottom-left corner, with a font size derived from the image width. The file is
 * saved even when there is no text to draw.
 */
package com.quanotra.skxwy.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 在图片左下角逐行写水印文字，并把结果以 JPEG 写回指定文件。
 */
public class WaterMask {

    /** 水印参数 */
    public static class WaterMaskParam {
        /** 水印文字，每项一行，自上而下 */
        public List<String> txt = new ArrayList<>();
    }

    /**
     * 把 param.txt 画到 bitmap 左下角后保存到 path（覆盖原文件）。bitmap 为 null 时不做任何事。
     */
    public static void draw(Context context, Bitmap bitmap, String path, WaterMaskParam param) {
        if (bitmap == null || path == null) {
            return;
        }
        // Canvas needs a mutable bitmap. A mutable input is drawn on directly, so the caller's
        // bitmap changes too.
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (target == null) {
            return;
        }
        if (param != null && !param.txt.isEmpty()) {
            Canvas canvas = new Canvas(target);
            // 字号随图片宽度变化，不小于 12dp
            float minSize = 12 * context.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // Example: a 1080-pixel-wide image gets 45-pixel text, and narrow images use the 12dp
            // floor.
            paint.setTextSize(Math.max(target.getWidth() / 24f, minSize));
            // The black shadow keeps the white text readable on light backgrounds.
            paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            float margin = paint.getTextSize() / 2;
            // 最后一行的基线离底边 margin + descent
            float y = target.getHeight() - margin - fm.descent - lineHeight * (param.txt.size() - 1);
            for (String line : param.txt) {
                // A null entry still takes up a line.
                canvas.drawText(line == null ? "" : line, margin, y, paint);
                y += lineHeight;
            }
        }
        // try-with-resources closes the stream even if compress fails; 90 is the JPEG quality on a
        // 0 to 100 scale.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            target.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w("WaterMask", "save " + path, e);
        }
    }
}
