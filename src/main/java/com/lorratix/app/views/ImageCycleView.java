/*
 * Carousel that shows one image per URL in a ViewPager, with a row of dots on the bottom edge
 * marking the current page. setImageResources rebuilds the dots and the adapter; startImageCycle
 * turns cycling on, after which mCycleRunnable moves to the next page every three seconds and
 * reposts itself. A finger on the carousel pauses the cycle and tells an outer listener to stop
 * its own gesture, and lifting it resumes both. Detaching from the window stops the runnable and
 * attaching starts it again if cycling was on.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 轮播图：ViewPager 自动循环显示图片，底部圆点指示当前页
 */
public class ImageCycleView extends FrameLayout {

    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mDots;
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ImageCycleViewListener mImageCycleViewListener;
    private OnViewPagerTouchListener mOnViewPagerTouchListener;
    /**
     * Created with the constructing thread's looper, so the runnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays true once startImageCycle is called; touch and attach handling use it to decide
     * whether to repost.
     */
    private boolean mCycling;

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mImageUrls.size() > 1) {
                // Wraps around: with three images, page 2 goes back to 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrls.size(), true);
            }
            // The runnable reposts itself even with one image, so the cycle keeps ticking until
            // callbacks are removed.
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(mDots, dotsParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with both automatic and hand swipes.
                selectDot(position);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指在轮播上时暂停轮播，并让外层下拉刷新让出手势
                mHandler.removeCallbacks(mCycleRunnable);
                if (mOnViewPagerTouchListener != null) {
                    mOnViewPagerTouchListener.swipeLayoutCant(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnViewPagerTouchListener != null) {
                    mOnViewPagerTouchListener.swipeLayoutCant(true);
                }
                if (mCycling) {
                    // Removing first keeps a single pending advance, and the full three-second
                    // wait starts again from the lift.
                    mHandler.removeCallbacks(mCycleRunnable);
                    mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnViewPagerTouchListener(OnViewPagerTouchListener listener) {
        mOnViewPagerTouchListener = listener;
    }

    /**
     * 设置图片地址和点击/加载图片的回调
     */
    public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
        // A null list becomes empty, giving no pages and no dots.
        mImageUrls = imageUrlList == null ? new ArrayList<String>() : imageUrlList;
        mImageCycleViewListener = imageCycleViewListener;
        mDots.removeAllViews();
        for (int i = 0; i < mImageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mDots.addView(dot, params);
        }
        // The dots are shown only when there is more than one image.
        mDots.setVisibility(mImageUrls.size() > 1 ? VISIBLE : GONE);
        // A new adapter each time makes the pager drop the old pages and create them from the new
        // list.
        mViewPager.setAdapter(new ImageCycleAdapter());
        mViewPager.setCurrentItem(0);
        selectDot(0);
    }

    /**
     * 开始轮播
     */
    public void startImageCycle() {
        mCycling = true;
        mHandler.removeCallbacks(mCycleRunnable);
        mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCycling) {
            // startImageCycle removes pending callbacks first, so reattaching never queues the
            // runnable twice.
            startImageCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the handler would keep posting to a view no longer on screen.
        mHandler.removeCallbacks(mCycleRunnable);
        super.onDetachedFromWindow();
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            // Each dot gets a new oval drawable, highlighted only at the index equal to position.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.parseColor("#FFBC42") : Color.parseColor("#80FFFFFF"));
            mDots.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private int dp(float dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 plus 0.5, giving 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ImageCycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView itself, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener != null) {
                        // position is captured when the page is created, so the click reports that
                        // page's index.
                        mImageCycleViewListener.onImageClick(position, v);
                    }
                }
            });
            if (mImageCycleViewListener != null) {
                // Loading is left to the listener; without one the page stays blank.
                mImageCycleViewListener.displayImage(mImageUrls.get(position), imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 触摸轮播时通知外层（如下拉刷新）是否可用
     */
    public interface OnViewPagerTouchListener {
        void swipeLayoutCant(boolean cant);
    }

    /**
     * 轮播点击和图片加载回调
     */
    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }
}
