/*
 * Measures a bitmap's height-to-width ratio, and reads an image from a content Uri in two passes.
 * The first pass reads only the size and MIME type. The second pass decodes with a power-of-two
 * sample size and then scales the image down to fit the requested box.
 */
package com.lorratix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片尺寸工具
 */
public class PicUtils {

    /**
     * 高宽比，空图或宽为 0 时返回 0
     */
    public static float getAspectRatio(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return 0;
        }
        return bitmap.getHeight() / (float) bitmap.getWidth();
    }

    /**
     * 按 reqWidth x reqHeight 缩小读取图片，返回 {图片类型(jpg/png): 图片}；读取失败返回空 Map。
     * filter 为缩放时是否平滑
     */
    public static Map<String, Bitmap> getSmallBitmap(Context context, Uri uri, int reqWidth, int reqHeight, boolean filter) {
        Map<String, Bitmap> map = new HashMap<>();
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The stream cannot be rewound, so it is closed here and opened again for the real
            // decode.
            CommonUtil.closeSilently(in);
            // A Uri that is not a decodable image leaves the dimensions at -1, and an empty map is
            // returned.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return map;
            }
            int sampleSize = 1;
            // The sample size doubles while the halved image still covers the box. For 4000x3000
            // with a 1000x750 box it goes 1, 2, 4 and stops, since 4000/8 = 500 < 1000.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            // Any MIME type other than PNG is labelled jpg.
            String picType = "image/png".equals(options.outMimeType) ? "png" : "jpg";
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return map;
            }
            // The smaller of the two ratios keeps the aspect ratio inside the box. A 1200x800
            // decode into 1000x750 gives scale 0.833, so 1000x666.
            float scale = Math.min(reqWidth / (float) bitmap.getWidth(), reqHeight / (float) bitmap.getHeight());
            if (scale < 1) {
                // Math.max keeps each side at least 1, since createScaledBitmap rejects zero
                // sizes.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), filter);
            }
            map.put(picType, bitmap);
        } catch (Exception e) {
            // Any failure before the put leaves the map empty.
            e.printStackTrace();
        } finally {
            CommonUtil.closeSilently(in);
        }
        return map;
    }
}
