/*
 * JPEG helpers: one finds a quality that fits a size limit, and the other writes a Bitmap to a
 * file at a given quality.
 */
package com.lorratix.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class CompressImageUtils {
	/**
	 * 根据Bitmap图片压缩画质并得到合适的压缩数
	 */
	public static int getQuality(Bitmap image, int quality, int minQuality,
			int unitKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers quality by 10 until the encoded size in whole KB is at most unitKb or quality is
		// no longer above minQuality. Starting from 85 with a minQuality of 80, it goes to 75, so
		// the result can fall below the minimum.
		while (baos.toByteArray().length / 1024 > unitKb
				&& quality > minQuality) {
			baos.reset(); // 重置baos即清空baos
			quality -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return quality;
	}

	public static boolean compressImage(Bitmap bmp, String path, int quality) {
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(path);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (stream == null) {
			return false;
		}
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			stream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path once it has been opened, including when compress
			// throws.
			CommonUtil.closeSilently(stream);
		}
		return true;
	}
}
