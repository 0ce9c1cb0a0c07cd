/*
 * Frames a screen area that switches between a progress spinner, a tappable error message and a
 * success view supplied by the subclass. The spinner and error text are added once in the
 * constructor, while showSuccessView swaps in a new view from getSuccessView on each call. Every
 * switch goes through show, which makes exactly one child visible.
 */
package com.lorratix.baselib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorratix.baselib.R;

/**
 * Shows one of three states: loading, error (a tap calls onErrorClick) or the success view,
 * which getSuccessView builds anew each time it is shown, from the data loaded last.
 */
public abstract class BaseLoadingView extends FrameLayout {

    private View loadingView;
    private View errorView;
    private View successView;

    public BaseLoadingView(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView errorText = new TextView(context);
        errorText.setText(R.string.base_load_error);
        errorText.setGravity(Gravity.CENTER);
        errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorClick();
            }
        });
        errorView = errorText;
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts in the loading state, before any data has arrived.
        showLoadingView();
    }

    public abstract View getSuccessView();

    protected abstract void onErrorClick();

    public void showLoadingView() {
        show(loadingView);
    }

    public void showErrorView() {
        show(errorView);
    }

    public void showSuccessView() {
        // The previous success view is removed first, so repeated calls keep one success child
        // instead of stacking them.
        if (successView != null) {
            removeView(successView);
        }
        successView = getSuccessView();
        addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(successView);
    }

    private void show(View shown) {
        for (int i = 0; i < getChildCount(); i++) {
            // The other children become GONE rather than INVISIBLE, so they take no layout space.
            getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : GONE);
        }
    }
}
