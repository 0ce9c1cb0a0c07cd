/*
 * Sends audio metadata to the backend and requests cloud upload signature parameters over HTTP,
 * through a lazily created singleton. uploadAudioInfo posts the caller's params and hands the
 * parsed BaseResponseData straight to the caller's callback. requestTXParams wraps the generic
 * request callback so its results reach a TXUploadParamsCallback, with the numeric error code
 * turned into a string. Each call builds a new request from UploadHttpBulder's common builder.
 */
package com.lorratix.audiolib.upload;

import android.content.Context;

import com.lorratix.audiolib.bean.CloudAudioBean;
import com.lorratix.audiolib.bean.TXCloudParamsBean;
import com.lorratix.audiolib.callback.TXUploadParamsCallback;
import com.lorratix.audiolib.db.UploadAudioDbManager;
import com.lorratix.audiolib.http.UploadHttpBulder;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.protocal.RequestCallBack;

import java.util.Map;

public class ServerUploadMananger {
    private Context context;
    private UploadAudioDbManager dbManager;
    /**
     * Holds the manager created by the first getManager call, so the Context passed then is kept
     * and later calls' contexts are ignored.
     */
    private static ServerUploadMananger mMananger;

    private ServerUploadMananger(Context context) {
        this.context = context;
        dbManager = UploadAudioDbManager.getDbMananger(context);
    }

    public static ServerUploadMananger getManager(Context context) {
        if (mMananger == null) {
            synchronized (ServerUploadMananger.class) {
                if (mMananger == null) {
                    mMananger = new ServerUploadMananger(context);
                }
            }
        }
        return mMananger;
    }

    /**
     * 上传音频及其它相关信息至服务器
     */
    public void uploadAudioInfo(CloudAudioBean bean, RequestCallBack<BaseResponseData> callBack, Map<String, String> params) {

        // Everything sent comes from params; the response is parsed as BaseResponseData and
        // delivered directly to the caller's callback.
        UploadHttpBulder.getCommonBulder(context, BaseResponseData.class)
                .params(params)
                .url("https://i2.example/api/bskgk/v2/question/comment")
                .callback(callBack)
                .build()
                .execute();
    }

    /**
     * 请求腾讯云签名参数
     */
    public void requestTXParams(final TXUploadParamsCallback callback, Map<String, String> params) {
        UploadHttpBulder.getCommonBulder(context, TXCloudParamsBean.class).params(params).url("https://i2.example/api/bskgk/v2/bucket/sign")
                .callback(new RequestCallBack<TXCloudParamsBean>() {
                    @Override
                    public void onSuccess(TXCloudParamsBean tData) {
                        callback.onSuc(tData);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error codes are passed on as strings to match the TXUploadParamsCallback
                        // signature, for example 500 becomes "500".
                        callback.onRequestFailed(String.valueOf(errorCode), msg);
                    }

                    @Override
                    public void onNetError() {
                        callback.onNetError();
                    }
                })
                .build()
                .execute();
    }
}
