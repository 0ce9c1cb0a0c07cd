/*
 * Gathers static helpers: an MD5-based request signature, the app version name, pixel and dp
 * conversion, a Wi-Fi check, time and size text, and storage totals. Each method is independent,
 * and none keeps state between calls.
 */
package com.lorratix.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.text.format.Formatter;

import org.brisarex.android.util.MD5Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Fixed salt of the request signature. */
    private static final String SIGN_SALT = "lorratix_app_sign";

    /**
     * 请求签名：MD5(时间戳 + 固定盐)
     */
    public static String getSign(String timestamp) {
        return getMD5(timestamp + SIGN_SALT);
    }

    /**
     * 32位小写MD5
     */
    public static String getMD5(String text) {
        return MD5Util.md5(text);
    }

    /**
     * 两次MD5
     */
    public static String getMD5_2(String text) {
        // The outer MD5 hashes the 32-character hex text of the inner one, not its raw bytes.
        return getMD5(getMD5(text));
    }

    /**
     * 版本名称
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the result is an empty string rather than null.
            return "";
        }
    }

    public static int px2dp(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp: 100px at density 2.625 is 38.1, plus 0.5, truncated to 38.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts. With no connection the info is null, and the result is
        // false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 秒数转为 时:分:秒
     */
    public static String change(int second) {
        // 3725 seconds gives 01:02:05. Hours are not capped, so 100 hours prints as 100.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    /**
     * 秒数转为 分:秒（视频时长）
     */
    public static String secondToDate(int second) {
        // Minutes are not capped at 60: 3725 seconds gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 毫秒时间转为日期文字
     */
    public static String longToString(long time) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The output is in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 字节转为MB（两位小数）
     */
    public static String byteToMb(long bytes) {
        // 1,572,864 bytes gives "1.50". There is no unit in the text.
        return String.format(Locale.CHINA, "%.2f", bytes / 1024f / 1024f);
    }

    /**
     * 字节转为KB文字
     */
    public static String bytes2kb(long bytes) {
        return String.format(Locale.CHINA, "%.1fKB", bytes / 1024f);
    }

    /**
     * 目录所在存储的 总大小##可用大小
     */
    public static String getMemoryInfo(File path, Context context) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Block counts are cast to long before multiplying, so large volumes do not overflow int.
        String total = Formatter.formatFileSize(context, (long) stat.getBlockCount() * blockSize);
        String available = Formatter.formatFileSize(context, (long) stat.getAvailableBlocks() * blockSize);
        // Callers split on "##" to get the total and the available size.
        return total + "##" + available;
    }
}
