/*
 * Renders an HTML string as styled text, loading each img source with Glide in the background.
 * Rendering waits for the first onMeasure so the available width is known: setHtml before that
 * only stores the html, and after it renders at once. Html.fromHtml receives a URLDrawable
 * placeholder straight away for each image; when Glide delivers the bitmap, it is scaled against
 * the measured width, stored in the placeholder, and the text is set again so it lays out with the
 * image's size.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class HtmlTextView extends TextView {

    /**
     * Becomes true on the first onMeasure and stays true; until then setHtml only stores the html.
     */
    private boolean isMeasure = false;

    private String html;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHtml(String html) {
        this.html = html;
        // Null or empty html is stored but neither rewritten nor rendered, so the previously shown
        // text stays.
        if (!TextUtils.isEmpty(html)) {
            fixHtml();
            if (isMeasure)
                setHtmlText();
        }
    }

    // Html.fromHtml ignores underline spans, so turn them into <u> tags
    private void fixHtml() {
        String underline = "<span style=\"text-decoration: underline;\">";
        if (!TextUtils.isEmpty(html)) {
            if (html.contains(underline)) {
                // Example: a<span ...>b</span>c becomes a<span ...>b</u>c after the splice, then
                // a<u>b</u>c after replaceFirst; each pass removes one opener, so the recursion
                // ends when none are left.
                int i = html.indexOf(underline);
                int j = html.indexOf("</span>", i);
                // With no closing tag after the opener, the html is left as it is and the
                // recursion stops.
                if (j < 0)
                    return;
                String sub1 = html.substring(0, j);
                String sub2 = html.substring(j + "</span>".length(), html.length());
                html = sub1 + "</u>" + sub2;
                html = html.replaceFirst("<span style=\"text-decoration: underline;\">", "<u>");
                fixHtml();
            }
        }
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
    }

    private void setHtmlText() {
        if (!TextUtils.isEmpty(html)) {
            // Html.fromHtml calls the image getter once for each img tag while parsing, before any
            // image has loaded.
            setText(Html.fromHtml(html, new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    final URLDrawable drawable = new URLDrawable();

                    if (!TextUtils.isEmpty(source)) {
                        // Relative sources are turned into absolute http URLs by prefixing a fixed
                        // base address.
                        if (!source.startsWith("http://") && !source.startsWith("https://"))
                            source = "http://203.0.113.10/" + source;

                        Glide.with(getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                // Nothing is drawn until a width has been measured or while the
                                // delivered bitmap is empty.
                                if (resource != null && resource.getHeight() > 0
                                        && resource.getHeight() > 0 && measureSize > 0) {
                                    if (drawable.bitmap != null) {
                                        drawable.bitmap.recycle();
                                    }

                                    // Images wider than a quarter of the view width are scaled to
                                    // fill it; narrower ones are tripled. Example at width 1080: a
                                    // 540 px image gets scale 2.0 and becomes 1080 wide; a 200 px
                                    // image is under 270, so it becomes 600.
                                    float scalePropor = (float) measureSize / resource.getWidth();
                                    if (resource.getWidth() > measureSize / 4) {

                                        drawable.bitmap = resizeBitMapImage1(resource, scalePropor);
                                    } else {
                                        drawable.bitmap = resizeBitMapImage1(resource, 3);
                                    }
                                    // The bounds make the image span take up the scaled bitmap's
                                    // size in the layout.
                                    drawable.setBounds(0, 0, drawable.bitmap.getWidth(),
                                            drawable.bitmap.getHeight());

                                    // Setting the current text again makes the text lay out once
                                    // more, so the new bounds and bitmap appear.
                                    setText(getText());
                                }
                            }
                        });
                    }

                    return drawable;
                }
            }, null));
        }
    }

    /**
     * Width in pixels from the last width spec; it is 0 until the first measure, which holds back
     * image scaling.
     */
    int measureSize = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec's size is the exact width for EXACTLY and the parent's limit for AT_MOST.
        measureSize = MeasureSpec.getSize(widthMeasureSpec);

        // Renders only on the first measure; later measures just update measureSize for images
        // that load afterwards.
        if (!isMeasure) {
            isMeasure = true;
            setHtmlText();
        }
    }

    /**
     * Returns a new filtered bitmap scaled by SR on both axes, about width*SR by height*SR pixels.
     */
    public static Bitmap resizeBitMapImage1(Bitmap mBitmap, float SR) {
        Matrix matrix = new Matrix();
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        matrix.postScale(SR, SR);
        return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();


    }

    /**
     * Placeholder given to Html before the image loads; it draws the bitmap field at its top-left
     * corner once that field is set.
     */
    class URLDrawable extends BitmapDrawable {
        public Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // Skips drawing while no bitmap is set, or if it is empty or recycled.
            if (bitmap != null && bitmap.getHeight() > 0
                    && bitmap.getWidth() > 0 && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
            }
        }
    }
}
