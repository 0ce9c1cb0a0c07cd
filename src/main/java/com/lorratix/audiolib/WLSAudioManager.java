/*
 * Coordinates voice answers through one shared instance: it fetches cloud upload credentials,
 * records microphone audio to a cache file, uploads a recording to cloud storage and then to the
 * server, and plays remote audio. Playback and recording share the main-thread Handler and the
 * fields mPlayer, playingUrl and playListener. releasePlayer resets all three, so at most one clip
 * is tracked at a time, and starting a new clip or a recording first ends the current one with
 * onPlayEnd. init must succeed before uploadAudio, because the upload reads the appId and sign
 * that init stores. Playback is refused until setCanPlay(true).
 */
package com.lorratix.audiolib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorratix.audiolib.bean.CloudAudioBean;
import com.lorratix.audiolib.bean.TXCloudParamsBean;
import com.lorratix.audiolib.callback.CloudUploadCallback;
import com.lorratix.audiolib.callback.ManagerPlayListener;
import com.lorratix.audiolib.callback.TXUploadParamsCallback;
import com.lorratix.audiolib.upload.CloudUploadMananger;
import com.lorratix.audiolib.upload.ServerUploadMananger;
import com.lorratix.audiolib.utils.FileUtils;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.protocal.RequestCallBack;

import java.io.File;
import java.util.Map;

/**
 * 语音问答管理（单例）：腾讯云参数、录音(MediaRecorder)、上传、播放(MediaPlayer)。
 * 同一时间只播放一段语音。
 */
public class WLSAudioManager {

    /**
     * Created on the first getManager call and never cleared afterwards.
     */
    private static WLSAudioManager mManager;
    private Context context;
    /**
     * False until setCanPlay(true); while false, playAnswerAudio fails every request at once.
     */
    private boolean canPlay;
    private String appId;
    private String sign;

    private MediaPlayer mPlayer;
    /**
     * Url of the clip that is loading or playing, or null when idle; isAudioPlaying compares
     * against it.
     */
    private String playingUrl;
    private ManagerPlayListener playListener;

    private MediaRecorder mRecorder;
    private String recordPath;

    /**
     * Bound to the main looper, so progress callbacks run on the main thread whatever thread
     * posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 播放中每秒回调一次进度
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once releasePlayer nulls mPlayer and playListener, and
            // removeCallbacks there also drops a tick that is already queued.
            if (mPlayer != null && playListener != null) {
                playListener.onPlaying(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                handler.postDelayed(this, 1000);
            }
        }
    };

    private WLSAudioManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls still get one instance; only the first caller's
     * context is stored and used for every later request and file path.
     */
    public static synchronized WLSAudioManager getManager(Context context) {
        if (mManager == null) {
            mManager = new WLSAudioManager(context);
        }
        return mManager;
    }

    /**
     * 请求腾讯云签名参数，成功后保存 appId 和签名供上传使用
     */
    public void init(Map<String, String> params, final TXUploadParamsCallback callback) {
        // The wrapping callback stores the credentials before passing success on, so uploadAudio
        // can already use them when the caller's onSuc runs.
        ServerUploadMananger.getManager(context).requestTXParams(new TXUploadParamsCallback() {
            @Override
            public void onRequestFailed(String code, String msg) {
                callback.onRequestFailed(code, msg);
            }

            @Override
            public void onNetError() {
                callback.onNetError();
            }

            @Override
            public void onSuc(TXCloudParamsBean paramsBean) {
                // When result is null, the earlier appId and sign stay as they were and success is
                // still reported.
                if (paramsBean.result != null) {
                    appId = paramsBean.result.appId;
                    sign = paramsBean.result.sign;
                }
                callback.onSuc(paramsBean);
            }
        }, params);
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    /**
     * 该地址的语音正在加载或播放
     */
    public boolean isAudioPlaying(String url) {
        return url != null && url.equals(playingUrl);
    }

    /**
     * 播放一段语音，先停止正在播放的
     */
    public void playAnswerAudio(final String url, final ManagerPlayListener listener, Map<String, String> params) {
        // Ends any current clip first, so its listener gets onPlayEnd even when this call then
        // fails.
        stopAllPlayer();
        // Fails with code -1 before onStartload, and no state is kept.
        if (!canPlay || TextUtils.isEmpty(url)) {
            listener.onLoadFailed(-1, "无法播放语音");
            return;
        }
        // Stored before preparing, so isAudioPlaying already returns true while the clip loads.
        playingUrl = url;
        playListener = listener;
        listener.onStartload();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player replaced by a later playAnswerAudio may still deliver events; comparing
                // with mPlayer here and in the other listeners drops those events so they cannot
                // touch the current clip.
                if (mp != mPlayer) {
                    return;
                }
                // A played clip has no local file, so filePath is null and only the name taken
                // from the url is kept.
                CloudAudioBean bean = new CloudAudioBean(null, FileUtils.getFileNameFromPath(url));
                bean.setUrl(url);
                listener.onDownloadCompelet(bean);
                mp.start();
                listener.onPlayStart();
                handler.post(progressTask);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A natural end goes through stopAllPlayer, so listeners see onPlayEnd the same
                // way as after a manual stop.
                if (mp == mPlayer) {
                    stopAllPlayer();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mPlayer) {
                    // releasePlayer clears playListener first, so a failed load reports only
                    // onLoadFailed and never onPlayEnd.
                    releasePlayer();
                    listener.onLoadFailed(what, "语音加载失败");
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // Covers a url that setDataSource rejects; the message passed on may be null.
            releasePlayer();
            listener.onLoadFailed(-1, e.getMessage());
        }
    }

    /**
     * 停止播放，正在播放的一段收到 onPlayEnd
     */
    public void stopAllPlayer() {
        // Read before releasePlayer, which nulls the field; with nothing playing, no callback is
        // made.
        ManagerPlayListener listener = playListener;
        releasePlayer();
        if (listener != null) {
            listener.onPlayEnd();
        }
    }

    private void releasePlayer() {
        // Cancels pending progress ticks before the player goes away.
        handler.removeCallbacks(progressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        playingUrl = null;
        playListener = null;
    }

    /**
     * 开始录音，录到缓存目录 audio/ 下，成功返回 true
     */
    public boolean startRecord() {
        // Playback is ended first so that a clip does not keep playing during the recording.
        stopAllPlayer();
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        // Named by the current time in milliseconds, so recordings started in different
        // milliseconds get different files.
        recordPath = new File(dir, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, then prepare and start; any step that fails lands in the catch.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(recordPath);
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (Exception e) {
            // A failed start leaves no recorder or path behind, so a later stopRecord returns
            // null.
            mRecorder.release();
            mRecorder = null;
            recordPath = null;
            return false;
        }
    }

    /**
     * 结束录音，返回录音文件路径；没有在录音或录音无效时返回 null
     */
    public String stopRecord() {
        // Nothing was started, or startRecord failed.
        if (mRecorder == null) {
            return null;
        }
        String path = recordPath;
        try {
            // stop throws when no valid audio was captured; the partial file is then deleted and
            // null is returned instead of its path.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就结束时没有有效数据
            new File(path).delete();
            path = null;
        }
        // Released on both paths, so the next startRecord begins with no recorder left over.
        mRecorder.release();
        mRecorder = null;
        recordPath = null;
        return path;
    }

    /**
     * 上传录音：先传腾讯云，成功后把语音地址作为 reviewContent 连同 params 提交到服务器
     */
    public void uploadAudio(String filePath, final Map<String, String> params, final RequestCallBack<BaseResponseData> callBack) {
        CloudAudioBean bean = new CloudAudioBean(filePath, "/" + FileUtils.getFileNameFromPath(filePath));
        // appId and sign come from the last successful init and are null before one.
        CloudUploadMananger.getManager(context, appId, sign).cloudUploadAudio(bean, sign, new CloudUploadCallback() {
            @Override
            public void onUploadSuc(CloudAudioBean bean) {
                // params is changed in place, so it must be a mutable map, and any reviewContent
                // entry already in it is overwritten with the uploaded url; the server submit runs
                // only after the cloud upload succeeds.
                params.put("reviewContent", bean.getUrl());
                ServerUploadMananger.getManager(context).uploadAudioInfo(bean, callBack, params);
            }

            @Override
            public void onUploadFailed(CloudAudioBean bean, int errorCode, String msg) {
                // A cloud failure goes straight to onFail, and nothing is sent to the server.
                callBack.onFail(errorCode, msg);
            }
        });
    }
}
