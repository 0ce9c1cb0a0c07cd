/*
 * Plays the video described by the VideoInfo in the "key_video_info" intent extra, in a
 * QCloudVideoView that fills the display. onCreate keeps the screen on, enables brightness
 * control, gestures, the top bar and the back button, and attaches the key listeners held in
 * fields. onConfigurationChanged resizes the view again, so it still fills the display after a
 * rotation.
 */
package com.lorratix.app.activity.course;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qcloud.player.VideoInfo;
import com.qcloud.player.ui.QCloudVideoView;

public class VideoViewActivity extends Activity
{
  protected static Activity activity;
  QCloudVideoView videoView;
  private VideoInfo videoInfo;
  private QCloudVideoView.OnKeyDownListener keyDownListener = new VideoKeyDownListener(this);

  private QCloudVideoView.OnKeyUpListener keyUpListener = new VideoKeyUpListener(this);

  private QCloudVideoView.OnKeyLongPressListener keyLongPressListener = new VideoKeyLongPressListener(this);

  private QCloudVideoView.OnKeyMultipleListener keyMultipleListener = new VideoKeyMultipleListener(this);

  private QCloudVideoView.OnToggleFullscreenListener fullscreenListener = new VideoFullscreenListener(this);

  // Stretches the video view to the full display size, whatever the flag says
  final void updateViewSize(boolean isFullscreen)
  {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    ViewGroup.LayoutParams lp = this.videoView.getLayoutParams();
    lp.width = dm.widthPixels;
    lp.height = dm.heightPixels;
    this.videoView.setLayoutParams(lp);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Skipped until onCreate has found the view, since updateViewSize reads its layout params.
    if (this.videoView != null)
      updateViewSize(this.videoView.isFullscreen());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.d("VideoViewActivity", "onCreate");
    super.onCreate(savedInstanceState);
    // The static field is overwritten by each new instance, so it holds the most recently created
    // one.
    activity = this;
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(2130903086);

    this.videoView = ((QCloudVideoView)findViewById(2131427534));

    this.videoView.setEnableBrightnessControll(this, true);
    // Sized once here; later sizes come from onConfigurationChanged.
    updateViewSize(true);
    this.videoView.setKeepScreenOn(true);
    this.videoView.setOnKeyDownListener(this.keyDownListener);
    this.videoView.setOnKeyUpListener(this.keyUpListener);
    this.videoView.setOnKeyLongPressListener(this.keyLongPressListener);
    this.videoView.setOnKeyMultipleListener(this.keyMultipleListener);
    this.videoView.setEnableGesture(true);
    this.videoView.setEnableTopBar(true);
    this.videoView.setEnableBackButton(this, true);

    this.videoInfo = ((VideoInfo)getIntent().getParcelableExtra("key_video_info"));

    // Without the extra the view is set up but nothing is loaded.
    if (this.videoInfo != null)
      this.videoView.setVideoInfo(this.videoInfo, true);
  }
}
