package com.lorratix.app.download.utils.dbcontrol;

import com.lorratix.app.utils.FileConfig;

import java.io.File;

/**
 * Where downloaded videos are kept: one folder per video id under the app's "download" folder.
 */
public class FileHelper {

    public static String genFilePathByVideoId(String videoId, String fileName) {
        File folder = new File(FileConfig.getAppSubFolder("download"), videoId);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }
}
