/*
 * Adapts Glide to PictureSelector's ImageEngine interface through one lazily created shared
 * instance. Each method first checks the context with ActivityCompatHelper.assertValidRequest and
 * returns silently when the check fails. It then runs a Glide request for that context: full-size
 * loads, loads capped at given bounds, fixed-size centre-cropped thumbnails for album covers and
 * grid cells, or pausing and resuming all requests.
 */
package com.quanotra.skxwy.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * PictureSelector 的图片加载引擎，由 Glide 完成加载。
 */
public class GlideEngine implements ImageEngine {

    /**
     * volatile is needed for the double-checked locking in createGlideEngine; without it, another
     * thread could see a reference to an engine that is not fully constructed.
     */
    private static volatile GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // The outer check skips the lock once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from creating two engines.
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    /** 预览大图 */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with throws for an activity that is already destroyed, so each method checks the
        // context first.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /** 按指定大小加载 */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    /** 相册目录封面 */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Decodes at 180 by 180 pixels and crops to fill the square, so covers stay small in
        // memory.
        Glide.with(context)
                .load(url)
                .override(180, 180)
                .centerCrop()
                .into(imageView);
    }

    /** 列表缩略图 */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Works like loadAlbumCover but at 200 by 200 pixels, for grid cells.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pauses every request started through Glide for this context until resumeRequests is
        // called.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
