/*
 * Result of uploading a clip to cloud storage; WLSAudioManager follows onUploadSuc with a server
 * submit.
 */
package com.lorratix.audiolib.callback;

import com.lorratix.audiolib.bean.CloudAudioBean;

/**
 * 语音上传腾讯云的结果，在主线程回调
 */
public interface CloudUploadCallback {

    void onUploadSuc(CloudAudioBean bean);

    void onUploadFailed(CloudAudioBean bean, int errorCode, String msg);
}
