package com.lorratix.app.activity.login;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorratix.app.session.UserSession;
import com.lorratix.app.utils.FileConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.brisarex.android.util.Log;

/**
 * Keeps the downloaded share QR code as the share image file and puts its path in the session.
 */
class ShareImageSaver {

	static void save(Context context, UserSession session, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(FileConfig.shareImagePath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			session.setShareImagePath(file.getPath());
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			}
		}
	}
}
