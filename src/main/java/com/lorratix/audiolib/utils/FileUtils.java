/*
 * Static helpers for paths and sizes: the name after the last slash in a path, the byte length of
 * a single file as a string, and the recursive byte total of a directory tree.
 */
package com.lorratix.audiolib.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static String getFileNameFromPath(String path) {
        String fileName = "";
        if (!TextUtils.isEmpty(path)) {
            // With no slash, lastIndexOf gives -1, so substring(0) returns the whole path; a
            // trailing slash gives an empty name, for example "a/b/" gives "".
            int index = path.lastIndexOf("/");
            fileName = path.substring(index + 1);
        }

        return fileName;
    }

    /**
     * 获取 指定文件的长度(以Byte为单位)
     */
    public static String getFileSize(String filePath) {
        // Missing paths and directories report "0" rather than failing.
        String size = "0";

        File f = new File(filePath);
        if (f.exists() && f.isFile()) {
            size = String.valueOf(f.length());
        }

        return size;
    }


    /**
     * 递归求取目录文件总大小(以Byte为单位)
     */
    public static long getDirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        final File[] children = file.listFiles();
        long total = 0;
        // listFiles returns null for unreadable directories or for paths that are neither file nor
        // directory, and these count as zero bytes.
        if (children != null) {
            for (final File child : children) {
                total += getDirSize(child);
            }
        }
        return total;
    }

}
