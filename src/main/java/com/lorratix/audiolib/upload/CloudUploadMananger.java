/*
 * Wraps the Tencent cloud upload SDK for audio files in a process-wide singleton. Construction
 * runs init, which opens the upload database, sets a persistence id if none is held, and builds
 * the static UploadManager from the app id passed in or, failing that, the cached one. The
 * getManager overloads keep the singleton only once that UploadManager exists. cloudUploadAudio
 * then queues one FileUploadTask per bean, signed with the shared static signature, and posts
 * success or failure back to the main thread through the caller's callback.
 */
package com.lorratix.audiolib.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;
import com.lorratix.audiolib.bean.CloudAudioBean;
import com.lorratix.audiolib.callback.CloudUploadCallback;
import com.lorratix.audiolib.db.UploadAudioDbManager;
import com.lorratix.audiolib.utils.UploadCacheUtils;

public class CloudUploadMananger {

    private static String sAppId;
    /**
     * Static, so the app id and signature are shared by every caller and outlive any one instance;
     * the second getManager overload replaces sSign on every call.
     */
    private static String sSign;
    private static String txPersistenceId;
    /**
     * Built in loadTXInitParams; while it is null, getManager does not cache the new instance and
     * cloudUploadAudio fails straight away.
     */
    private static UploadManager mFileUploadManager = null;
    private Context context;
    private static volatile CloudUploadMananger mManager;
    private UploadAudioDbManager dbManager;
    /**
     * Bound to the main looper, so upload results reach the caller's callback on the UI thread
     * whatever thread the SDK listener runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CloudUploadMananger(Context context, String appId) {
        this.context = context;
        // The app id is written to the static field before init, so loadTXInitParams sees it; a
        // null or empty id makes it fall back to the cached value.
        CloudUploadMananger.sAppId = appId;
        init();
    }


    /**
     * 初始化方式1：无需传入签名参数
     */
    public static CloudUploadMananger getManager(Context context, String appId) {
        if (mManager == null) {
            synchronized (CloudUploadMananger.class) {
                if (mManager == null) {
                    CloudUploadMananger manager = new CloudUploadMananger(context, appId);
                    // With no upload manager built, the instance is returned without being stored,
                    // so the next call tries construction again instead of reusing a manager that
                    // cannot upload.
                    if (mFileUploadManager == null) {
                        return manager;
                    }
                    mManager = manager;
                }
            }
        }
        return mManager;
    }

    /**
     * 初始化方式2：需传入签名参数
     */
    public static CloudUploadMananger getManager(Context context, String appId, String sign) {
        // Stored before the singleton check, so even when a manager already exists this call
        // changes the signature used by later uploads.
        CloudUploadMananger.sSign = sign;
        if (mManager == null) {
            synchronized (CloudUploadMananger.class) {
                if (mManager == null) {
                    CloudUploadMananger manager = new CloudUploadMananger(context, appId);
                    if (mFileUploadManager == null) {
                        return manager;
                    }
                    mManager = manager;
                }
            }
        }
        return mManager;
    }

    public void init() {
        dbManager = UploadAudioDbManager.getDbMananger(context);

        //获取持久化id，如为空，则设为默认值并存入缓存
        if (TextUtils.isEmpty(txPersistenceId)) {
            txPersistenceId = "demo_persistence";
            UploadCacheUtils.setTXPersistenceId(context, txPersistenceId);
        }

        loadTXInitParams();
    }

    /**
     * 加载腾讯云参数
     */
    private void loadTXInitParams() {
        if (TextUtils.isEmpty(sAppId)) {
            sAppId = UploadCacheUtils.getTXAppId(context);
            if (TextUtils.isEmpty(sAppId)) {
                // Without any app id, the SDK manager is not built and the singleton reference is
                // cleared.
                mManager = null;
                return;
            }
        }
        //初始化腾讯上传物件
        mFileUploadManager = new UploadManager(this.context, sAppId, Const.FileType.File, null);
    }


    /**
     * 上传音频至腾讯云
     *
     * @param bean       封装实体，线上路径，文件在本地的路径
     */
    public void cloudUploadAudio(final CloudAudioBean bean, String sign, final CloudUploadCallback callback) {
        // This failure is reported synchronously on the calling thread with code -1, unlike SDK
        // results, which are posted to the main thread.
        if (mFileUploadManager == null) {
            callback.onUploadFailed(bean, -1, "no app id");
            return;
        }
        String filePath = bean.getFilePath();
        String cloudFilePath = bean.getCloudFilePath();
        // The bean supplies both the local source path and the remote destination path; the SDK
        // reports the outcome through the listener below.
        FileUploadTask task = new FileUploadTask("audio",
                filePath,
                cloudFilePath,
                null,
                false, new IUploadTaskListener() {
            @Override
            public void onUploadProgress(final long uploadedSize, final long totalSize) {
            }

            @Override
            public void onUploadSucceed(final FileInfo fileInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The URL from the SDK is copied into the bean before the callback, so the
                        // caller reads it from the same object it passed in.
                        bean.setUrl(fileInfo.url);
                        callback.onUploadSuc(bean);
                    }
                });
            }

            @Override
            public void onUploadFailed(final int errorCode, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadFailed(bean, errorCode, msg);
                    }
                });
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {

            }
        });
        // The auth string is the static sSign set through getManager.
        task.setAuth(sSign);
        mFileUploadManager.upload(task);
    }
}
