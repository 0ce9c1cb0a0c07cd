// Small working replacement for the lidong PDFView's SDCardUtils: the storage roots (ending in
// "/") where downloads are kept, the same ones the app's own SDCardUtils gives.
package com.lidong.pdf.util;

import android.content.Context;

import java.util.List;

public class SDCardUtils {

    public static List<String> getPaths(Context context) {
        return com.lorratix.app.utils.SDCardUtils.getPaths(context);
    }
}
