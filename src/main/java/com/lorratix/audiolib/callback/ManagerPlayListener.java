/*
 * Playback stages in order: onStartload, onDownloadCompelet, onPlayStart, onPlaying each second,
 * then onPlayEnd; a failed load ends with onLoadFailed and no onPlayEnd.
 */
package com.lorratix.audiolib.callback;

import com.lorratix.audiolib.bean.CloudAudioBean;

/**
 * 语音播放的各个阶段：加载、加载失败、加载完成、开始播放、播放进度(毫秒)、播放结束
 */
public interface ManagerPlayListener {

    void onStartload();

    void onLoadFailed(int errorCode, String msg);

    void onDownloadCompelet(CloudAudioBean bean);

    void onPlayStart();

    void onPlaying(int current, int duration);

    void onPlayEnd();
}
