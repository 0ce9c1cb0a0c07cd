/*
 * Draws a ring progress indicator centred in the view's smaller side: a grey full circle, then an
 * orange arc from the top for the progress, with either the set text or the percentage in the
 * middle. setProgress and animationToProgress both clamp to 0-100 and redraw; onDraw derives all
 * geometry from the view's current size and the stroke width.
 */
package com.lorratix.app.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环上画出进度（0-100），中间显示文字（未设置时显示百分比）
 */
public class CircleProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * When null, onDraw shows the progress as a percentage instead.
     */
    private String loadingText;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke; at density 2 it is 8 pixels wide.
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLoadingText(String text) {
        loadingText = text;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 从from动画到to
     */
    public void animationToProgress(int from, int to) {
        // Each frame goes through setProgress, so the range is clamped and the view redrawn every
        // step of the 800 ms run.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring's outer edge stays inside the view.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // For a 100 by 80 view with an 8-pixel stroke, size is 80 and the oval runs from 14 to 86
        // across and 4 to 76 down.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        ringPaint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#ff9e4d"));
        // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 25 gives 90
        // degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);
        String text = loadingText != null ? loadingText : progress + "%";
        // Subtracting half of descent plus ascent moves the baseline so the text is centred
        // vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
