/*
 * Finds the external storage root and copies a directory tree one file at a time.
 */
package org.brisarex.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具.
 */
public class FileUtil {

	/**
	 * SD 卡根目录, 未挂载时为 null.
	 */
	public static String getSDPath() {
		// Null unless external storage is mounted, so callers must check before building paths.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * 复制整个文件夹.
	 */
	public static void copyFolder(String oldPath, String newPath) {
		File from = new File(oldPath);
		File to = new File(newPath);
		// The target is created first, so copying an empty or missing source still leaves an empty
		// target directory.
		to.mkdirs();
		File[] files = from.listFiles();
		// listFiles gives null when the source is not a readable directory, and nothing is copied
		// then.
		if (files == null) {
			return;
		}
		for (File f : files) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				// Subdirectories recurse with the matching target path.
				copyFolder(f.getPath(), target.getPath());
				continue;
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(f);
				out = new FileOutputStream(target);
				byte[] buffer = new byte[4096];
				int len;
				// Copies in 4096-byte chunks until read returns -1, overwriting any target file
				// with the same name.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} catch (IOException e) {
				Log.e(e.getMessage(), e);
				// The first file that fails aborts the whole copy with a RuntimeException; files
				// already copied stay.
				throw new RuntimeException(e);
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
					Log.e(e.getMessage(), e);
				}
			}
		}
	}
}
