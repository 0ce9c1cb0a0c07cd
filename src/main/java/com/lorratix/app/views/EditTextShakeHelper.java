/*
 * Builds one sideways shake animation, scaled by screen density, and plays it on any view passed
 * to shake.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 输入有误时左右抖动输入框
 */
public class EditTextShakeHelper {

    private final TranslateAnimation shakeAnimation;

    public EditTextShakeHelper(Context context) {
        // 6 dp; at density 3 the view moves up to 18 pixels each way.
        float distance = 6 * context.getResources().getDisplayMetrics().density;
        shakeAnimation = new TranslateAnimation(0, distance, 0, 0);
        shakeAnimation.setDuration(500);
        // The cycle interpolator turns the single 0-to-distance move into four swings each side of
        // the start over 500 ms.
        shakeAnimation.setInterpolator(new CycleInterpolator(4));
    }

    public void shake(View view) {
        view.startAnimation(shakeAnimation);
    }
}
