/*
 * ViewDragHelper drives the swipe: the layout hands it touch events, it moves only the front view
 * between 0 and minus the back view's width, and on release it settles the view open or closed
 * while computeScroll advances the animation. isOpen is the shared state: it is set on release,
 * cleared by close(), and applied again in onLayout so a relayout keeps an open row open. The
 * children must be inflated before any drag, because the callbacks read backView and frontView,
 * which are set in onFinishInflate.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that swipes left to show a back view (e.g. "delete") lying under it at the right.
 * The first child is the back view, the second the front view.
 */
public class MySwipeLayout extends FrameLayout {

    private View backView;
    private View frontView;
    private ViewDragHelper dragHelper;
    /**
     * True when the front view rests, or is settling, shifted left by the back view's width.
     */
    private boolean isOpen = false;
    private OnBackViewClickListener onBackViewClickListener;

    public interface OnBackViewClickListener {
        void onBackViewClick();
    }

    public MySwipeLayout(Context context) {
        this(context, null);
    }

    public MySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the front view can be grabbed, and nothing can be grabbed while the layout
                // is disabled.
                return isEnabled() && child == frontView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range tells ViewDragHelper that the front view can move horizontally,
                // which lets a drag start even over a child that takes clicks.
                return backView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left between minus the back width and 0: with a back view of 200 px, a
                // drag to -260 stops at -200 and a drag to 40 stops at 0.
                return Math.max(-backView.getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Stops the parent list from taking over the gesture once the front view is
                // captured, so vertical scrolling can't cut the drag short.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens the row and any rightward fling closes it; with no
                // velocity the position decides: with a back width of 200 and a release at -120,
                // -120 < -100, so the row opens.
                isOpen = xvel < 0 || (xvel == 0 && frontView.getLeft() < -backView.getWidth() / 2);
                // This only starts the settle; computeScroll moves the view one step per frame.
                dragHelper.settleCapturedViewAt(isOpen ? -backView.getWidth() : 0, frontView.getTop());
                ViewCompat.postInvalidateOnAnimation(MySwipeLayout.this);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: index 0 is the back view, index 1 the front view.
        backView = getChildAt(0);
        frontView = getChildAt(1);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackViewClickListener != null) {
                    onBackViewClickListener.onBackViewClick();
                }
                // The row closes after every back-view click, whether or not a listener is set.
                close();
            }
        });
    }

    public void setOnBackViewClickListener(OnBackViewClickListener listener) {
        this.onBackViewClickListener = listener;
    }

    /**
     * Puts the front view back over the back view at once.
     */
    public void close() {
        isOpen = false;
        // Aborting first stops any settle still running, which would otherwise keep moving the
        // front view after the reset.
        dragHelper.abort();
        if (frontView != null && frontView.getLeft() != 0) {
            // Offsets by the negative of the current left, so the view lands at 0 from wherever a
            // drag or settle left it.
            ViewCompat.offsetLeftAndRight(frontView, -frontView.getLeft());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout lays the front view back out at 0, so an open row is shifted again here to
        // stay open across layout passes.
        super.onLayout(changed, left, top, right, bottom);
        if (isOpen) {
            ViewCompat.offsetLeftAndRight(frontView, -backView.getWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, no event is intercepted, so the children handle their own touches.
        return isEnabled() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Returning true keeps this layout the target for the rest of the gesture, so the helper
        // sees every move.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the settle has frames left; each frame asks for
        // another redraw until the settle ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
