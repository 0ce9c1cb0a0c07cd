// Small working replacement for the lidong PDFView's SDCardUtils: the storage roots (ending in
// "/") where downloads are kept; the app's external files folder comes first.
package com.lidong.pdf.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCardUtils {

    public static List<String> getPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            paths.add(external.getAbsolutePath() + "/");
        }
        paths.add(context.getFilesDir().getAbsolutePath() + "/");
        return paths;
    }
}
