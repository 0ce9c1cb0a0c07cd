/*
 * Lists the app's file roots, checks that external storage is mounted and has enough free space,
 * and creates folders and empty files. Each create call reports true both when it creates the item
 * and when the item already exists.
 */
package com.lorratix.app.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SDCardUtils {

    /** 下载至少需要的可用空间 */
    private static final long MIN_DOWNLOAD_SPACE = 100L * 1024 * 1024;

    /**
     * 存储根目录（以"/"结尾），外部存储的应用目录在前，内部存储在后
     */
    public static List<String> getPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the list can
        // hold only the internal root.
        if (external != null) {
            paths.add(external.getAbsolutePath() + "/");
        }
        paths.add(context.getFilesDir().getAbsolutePath() + "/");
        return paths;
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSdcardValid() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡剩余空间是否够下载
     */
    public static boolean sdCardCanDownload() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long comes before the multiply, so 1,000,000 free blocks of 4096 bytes
        // (4,096,000,000) do not overflow int. Space exactly equal to the threshold is not enough.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() > MIN_DOWNLOAD_SPACE;
    }

    /**
     * 创建文件夹，已存在或创建成功返回true
     */
    public static boolean createFolder(File folder) {
        // An existing directory returns true without calling mkdirs. If a plain file has that
        // name, mkdirs fails and the result is false.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * 创建空文件，已存在或创建成功返回true
     */
    public static boolean createFile(File file) {
        try {
            // Anything already at the path counts as success, even a directory.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
