/*
 * Reads and sets the current window's brightness on a 0 to 255 scale, converting to and from the
 * window's 0.0 to 1.0 screenBrightness. The system setting is only read, never changed.
 */
package com.lorratix.app.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 当前窗口亮度（0-255）
 */
public class BrightnessUtils {

    private static final int MAX_BRIGHTNESS = 255;

    /**
     * 窗口已设置亮度时取窗口的，否则取系统设置的亮度
     */
    public static int getScreenBrightness(Activity activity) {
        float windowBrightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window follows the system setting. In that case the
        // system value is returned, or 127 if the setting is missing.
        if (windowBrightness >= 0) {
            // For example, a window value of 0.5 gives (int) 127.5, which is 127.
            return (int) (windowBrightness * MAX_BRIGHTNESS);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS / 2);
    }

    public static int getMaxScreenBrightness() {
        return MAX_BRIGHTNESS;
    }

    /**
     * 只改当前窗口的亮度，超出范围的值取边界
     */
    public static void setCurWindowBrightness(Activity activity, int brightness) {
        // Values are clamped to the range 1 to 255. For example, 0 becomes 1, giving about 0.004,
        // and 300 becomes 255, giving 1.0.
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > MAX_BRIGHTNESS) {
            brightness = MAX_BRIGHTNESS;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / (float) MAX_BRIGHTNESS;
        activity.getWindow().setAttributes(lp);
    }
}
