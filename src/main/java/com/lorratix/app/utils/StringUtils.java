/*
 * Formats progress as a whole percent with floor division: 45 of 100 gives "45%", 2 of 3 gives
 * "66%", and a total of zero or less gives "0%".
 */
package com.lorratix.app.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * 已完成占总数的百分比文字，如 "45%"
     */
    public static String getScale(long done, long total) {
        if (total <= 0) {
            return "0%";
        }
        return String.format(Locale.CHINA, "%d%%", done * 100 / total);
    }
}
