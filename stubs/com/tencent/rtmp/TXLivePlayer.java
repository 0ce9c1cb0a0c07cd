// Stand-in for the Tencent live player SDK's TXLivePlayer: no decoding; it keeps the play state
// and reports the start of playback (PLAY_EVT_PLAY_BEGIN), then once a second the position
// (PLAY_EVT_PLAY_PROGRESS) while not paused, and for a VOD file the end (PLAY_EVT_PLAY_END) after
// VOD_DURATION seconds. A live stream has no duration and no end.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private boolean playing;
    private boolean paused;
    private int position;
    private int duration;

    /** Length in seconds the stand-in gives every VOD file. */
    private static final int VOD_DURATION = 600;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (!paused) {
                position++;
                if (duration > 0 && position >= duration) {
                    position = duration;
                    notifyProgress();
                    playing = false;
                    if (listener != null) {
                        listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
                    }
                    return;
                }
                notifyProgress();
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void notifyProgress() {
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, position);
            bundle.putInt(TXLiveConstants.EVT_PLAY_DURATION, duration);
            listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, bundle);
        }
    }

    public TXLivePlayer(Context context) {
    }

    /**
     * Ignores the view, where the SDK player draws the video into it, so the TXCloudVideoView
     * stays a black frame.
     */
    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public boolean enableHardwareDecode(boolean enable) {
        return false;
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public int startPlay(String url, int playType) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        playing = true;
        paused = false;
        position = 0;
        duration = playType == PLAY_TYPE_VOD_MP4 ? VOD_DURATION : 0;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && listener != null) {
                    listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(tick);
        playing = false;
        paused = false;
        position = 0;
        return 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Only moves the counter and sends no event, where the SDK player seeks in the stream; after
     * seek(30), the next tick reports 31.
     */
    public int seek(int seconds) {
        position = seconds;
        return 0;
    }
}
