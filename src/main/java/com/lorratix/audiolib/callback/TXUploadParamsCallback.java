/*
 * Outcome of requesting the cloud appId and sign; WLSAudioManager.init passes each outcome on to
 * its caller's callback.
 */
package com.lorratix.audiolib.callback;

import com.lorratix.audiolib.bean.TXCloudParamsBean;

/**
 * 请求腾讯云签名参数的结果
 */
public interface TXUploadParamsCallback {

    void onRequestFailed(String code, String msg);

    void onNetError();

    void onSuc(TXCloudParamsBean paramsBean);
}
