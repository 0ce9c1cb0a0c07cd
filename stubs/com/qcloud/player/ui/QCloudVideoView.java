// Stand-in for the QCloud player SDK's QCloudVideoView: a plain black frame with no decoding; it
// keeps the settings VideoViewActivity makes. The key and fullscreen listener types are declared
// with no methods because nothing in the app implements them yet.
package com.qcloud.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qcloud.player.VideoInfo;

public class QCloudVideoView extends FrameLayout {

    public interface OnKeyDownListener {
    }

    public interface OnKeyUpListener {
    }

    public interface OnKeyLongPressListener {
    }

    public interface OnKeyMultipleListener {
    }

    public interface OnToggleFullscreenListener {
    }

    private VideoInfo videoInfo;

    public QCloudVideoView(Context context) {
        this(context, null);
    }

    public QCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public boolean isFullscreen() {
        return false;
    }

    public void setVideoInfo(VideoInfo videoInfo, boolean autoPlay) {
        this.videoInfo = videoInfo;
    }

    public void setEnableBrightnessControll(Activity activity, boolean enable) {
    }

    public void setEnableGesture(boolean enable) {
    }

    public void setEnableTopBar(boolean enable) {
    }

    public void setEnableBackButton(Activity activity, boolean enable) {
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
    }

    public void setOnKeyUpListener(OnKeyUpListener listener) {
    }

    public void setOnKeyLongPressListener(OnKeyLongPressListener listener) {
    }

    public void setOnKeyMultipleListener(OnKeyMultipleListener listener) {
    }
}
