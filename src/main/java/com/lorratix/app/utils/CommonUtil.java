/*
 * Gathers small static helpers for screen metrics, dp conversion, view inflation, animation
 * loading, music-stream volume, closing streams, deep copies and a simulated back press. Some
 * helpers take a Context and some use the application Context from MyApplication.
 */
package com.lorratix.app.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorratix.app.activity.MyApplication;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; at density 3,
        // 10.3dp gives 30.9 + 0.5 = 31.4, so 31.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 四舍五入取整
     */
    public static int floatToInt(float f) {
        // Halves round up, toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(f);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; other exceptions from close() still propagate.
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static Resources getResources() {
        return MyApplication.getContext().getResources();
    }

    public static View inflateView(int layoutId) {
        // With a null root, the layout_* attributes of the layout's root element are not applied.
        return LayoutInflater.from(MyApplication.getContext()).inflate(layoutId, null);
    }

    public static View inflateView(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * 列表项用：带上父布局的布局参数，不添加到父布局
     */
    public static View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static Animation createAnim(Context context, int animId) {
        return AnimationUtils.loadAnimation(context, animId);
    }

    /**
     * 深拷贝（经Gson序列化）
     */
    public static <T> T copyBean(Object source, Class<T> clazz) {
        // The copy is a JSON round trip, so it holds only what Gson serialises; transient fields
        // come back at their defaults.
        return MyApplication.gson.fromJson(MyApplication.gson.toJson(source), clazz);
    }

    public static int getCurrentVolum(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolum(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setAudio(int volume, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * 模拟按下返回键（不能在主线程发送，故另开线程）
     */
    public static void pressBack() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any failure is printed, and the thread then ends.
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
