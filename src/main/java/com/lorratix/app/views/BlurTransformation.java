/*
 * Blurs a Glide image cheaply: the bitmap is shrunk to one sixteenth of its width and height with
 * filtering, then stretched back, and the lost detail gives the blur.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 模糊变换（课程封面做背景用）：先缩小再放大得到模糊效果
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 16;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(toTransform, Math.max(1, width / SAMPLING),
                Math.max(1, height / SAMPLING), true);
        // An 800 by 480 source becomes 50 by 30 and then 800 by 480 again; the result keeps the
        // source size whatever outWidth and outHeight are.
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so it includes the sampling factor.
        return "BlurTransformation" + SAMPLING;
    }
}
