/*
 * Names image files and resolves folders under <storage root>/lorratix, returning null when a
 * folder cannot be created. Only getUploadTmpFilePath falls back to the internal cache folder.
 */
package com.lorratix.app.utils;

import android.text.TextUtils;

import com.lorratix.app.activity.MyApplication;

import java.io.File;

public class FileConfig {

	private static final String TAG = "FileConfig";

	public static final String LORRATIX_IMAGE_FORMAT = "lorratixImg_%d.jpg"; //格式化文件名
	public static final String MY_STYLE_IMAGE = "mystyle_bg";	//我的风格背景图片名
	public static final String CROP_IMAGE_NAME = "crop_image";	//裁剪名
	public static final String UPLOAD_TMP_FILE = "upload_tmp_file.jpg";	//上传临时文件
	public final static String LORRATIX_EXOPORT_FORMAT = "lorratixExport_%d.jpg";
	public final static String NO_MEDIA_FILE = ".nomedia";
	/** 分享用的二维码图片（登录后下载保存） */
	public static String shareImagePath = new File(MyApplication.getContext().getFilesDir(), "share_qrcode.png").getPath();

	/**
	 * 获取SD中应用文件夹的某一子目录文件夹
	 */
	public static File getAppSubFolder(String subFolder) {

		// Null or empty names throw NullPointerException instead of resolving the app root itself.
		if(TextUtils.isEmpty(subFolder)) {
			throw new NullPointerException("subFolder can not be null");
		}

		// Uses the first path that SDCardUtils reports for the application context.
		String sdCardRootPath = SDCardUtils.getPaths(MyApplication.getContext()).get(0);
		File appRootFolder = new File(sdCardRootPath, "lorratix");
		File subFolderFile = new File(appRootFolder, subFolder);
		if(SDCardUtils.createFolder(subFolderFile)){
			return subFolderFile;
		}
		return null;
	}

	public static File getImageCacheFolderPath() {
		File imagePath = getAppSubFolder("imagecache");
		if(imagePath != null) {
			// A .nomedia file keeps the cached images out of media scans.
			SDCardUtils.createFile(new File(imagePath, NO_MEDIA_FILE));
		}
		return imagePath;
	}

	public static String getUploadTmpFilePath(String picType){
		File cacheFolder = getImageCacheFolderPath();
		if(cacheFolder == null) {
			cacheFolder = MyApplication.getContext().getCacheDir();
		}
		// For picType "jpg" this yields <folder>/upload_temp_<millis>.jpg, so two names made in
		// the same millisecond collide.
		return cacheFolder.getAbsolutePath() +"/upload_temp_" + System.currentTimeMillis() + "." + picType;
	}

	/**
	 * 获取SD中图片目录
	 */
	public static File getImagePath() {
		// Resolves to <root>/lorratix/lorratix.
		return getAppSubFolder("lorratix");
	}
}
