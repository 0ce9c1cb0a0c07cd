/*
 * Converts dp to pixels, and rewrites every img tag in an HTML string to a fixed width.
 */
package com.lorratix.app.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算，以及让 html 里的图片适应屏幕宽度
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 html 中 img 的宽度改为 width（dp）减去两边 margin，keepHeight 为 false 时去掉原高度让图片按比例显示
     */
    public static String replaceWidth(String html, int width, boolean keepHeight, int margin) {
        if (html == null) {
            return null;
        }
        // Removes width attributes inside img tags, whether the value is double-quoted,
        // single-quoted or unquoted.
        String result = html.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[\"']?[^\"'\\s>]*[\"']?", "$1");
        if (!keepHeight) {
            result = result.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[\"']?[^\"'\\s>]*[\"']?", "$1");
        }
        // Every "<img" gets a new width attribute. With width 360 and margin 10 the attribute is
        // width="340", and the value is used as given, without conversion.
        return result.replaceAll("<img", "<img width=\"" + (width - 2 * margin) + "\"");
    }
}
