package com.lorratix.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * The bitmap as PNG bytes; with recycle the bitmap is freed afterwards.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
