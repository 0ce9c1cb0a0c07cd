/*
 * Plays the video whose path arrives in the "uri" extra, with standard media controls, and keeps
 * the screen on while shown. onCreate sets the window flags and layout and keeps the intent.
 * onResume does the player setup once, guarded by isInin.
 */
package com.lorratix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorratix.app.R;
import com.lorratix.app.views.CustomToast;

public class DownLoadVideoViewActivity extends Activity{

    private Intent intent;
    /**
     * Becomes true on the first onResume, so later resumes of this instance do not rebuild the
     * controller or restart playback.
     */
    private boolean isInin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window turns the screen on when it is shown; the next flag stops it from sleeping
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.viedeo_view);
        intent = getIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isInin) {
            isInin = true;
            VideoView videoView = (VideoView) findViewById(R.id.vv);
            MediaController mc = new MediaController(this);
            videoView.setMediaController(mc);
            // Linking the controller and the view in both directions lets the controller's buttons
            // drive this VideoView.
            mc.setMediaPlayer(videoView);

            // A missing extra skips playback and the activity stays open; an empty string shows
            // the damaged-file toast and closes it.
            if (intent.getStringExtra("uri") != null) {
                String uri = intent.getStringExtra("uri");
                if (!TextUtils.isEmpty(uri)) {
                    videoView.setVideoPath(uri);
                    videoView.requestFocus();
                    videoView.start();
                } else {
                    CustomToast.showToast("文件已损坏！");
                    finish();
                }
            }
        }
    }
}
