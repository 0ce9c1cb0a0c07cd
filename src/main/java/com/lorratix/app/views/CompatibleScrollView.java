/*
 * A ScrollView that reports each scroll change to one listener: scrolling back up, reaching the
 * top, or reaching the bottom of its first child. Each check runs on every scroll change, so a
 * listener may be told the same state many times in a row.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 报告向上滚动、滚到顶部、滚到底部的ScrollView
 */
public class CompatibleScrollView extends ScrollView {

    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public CompatibleScrollView(Context context) {
        super(context);
    }

    public CompatibleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        mSmartScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mSmartScrollChangedListener == null) {
            return;
        }
        // t is the new vertical scroll offset, so a smaller value than oldt means the content
        // moved back toward its top.
        if (t < oldt) {
            mSmartScrollChangedListener.onUpscroll();
        }
        // At the top the bottom check is skipped, so a child shorter than the view reports top
        // only.
        if (t == 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else {
            View child = getChildAt(0);
            // With a 2000-pixel child and an 800-pixel view, t of 1200 or more counts as the
            // bottom.
            if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
                mSmartScrollChangedListener.onScrolledToBottom();
            }
        }
    }

    public interface ISmartScrollChangedListener {
        void onUpscroll();

        void onScrolledToTop();

        void onScrolledToBottom();
    }
}
