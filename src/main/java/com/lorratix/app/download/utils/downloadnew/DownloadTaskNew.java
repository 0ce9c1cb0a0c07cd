/*
 * Downloads one URL to a local file on a pool thread, resuming from the bytes already on disk and
 * saving sizes and status through DataKeeper. start queues run on the thread pool. run builds a
 * ranged request, streams the body into the file and ends through onDownloadSuc, downloadFailed,
 * stopDownload, cancelDownload or retryDownload. The first four reset the retry count, clear
 * isDownloading and post to the main-thread Handler, which notifies the listeners and asks
 * NetDownloadEngine for its next task. stop and cancel only set volatile flags, which the worker
 * checks before connecting and after each chunk it reads.
 */
package com.lorratix.app.download.utils.downloadnew;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lorratix.app.download.utils.dbcontrol.DataKeeper;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListener;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.baselib.http.HttpClientFactory;
import com.lorratix.baselib.utils.ThreadMananger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>描述：下载任务类</p>
 * <p>1.添加下载任务（支持断点续传）<br/>
 * 2.停止下载（支持断点续传）。<br/>
 * 3.检查并更新下载状态。<br/>
 * <p/>
 * </p>
 */
public class DownloadTaskNew implements Runnable {

    private DataKeeper mDataKeeper;// 数据库管理类
    /**
     * Shared record holding the URL, path, sizes, status and listeners; the worker thread changes
     * it and the main-thread Handler reads it.
     */
    public SQLDownLoadInfo info;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Counts exception-driven restarts in a row; each end path sets it back to 0. With Wi-Fi up,
     * the first three exceptions restart the task, and the fourth (count 4 > 3) reports failure.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread. Here what 1001
     * means a progress refresh, not the success status code.
     */
    private Handler H = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1001：进度刷新消息
            if (msg.what == 1001) {
                // Sizes are read when the message is handled, not when it was sent, so the
                // listeners get the latest values.
                updataProgress(info.getFileSize(), info.getDownloadSize());
            }
        }
    };
    private Future future;
    /**
     * Both flags are volatile because they are set from the caller's thread and polled by the
     * worker inside run.
     */
    private volatile boolean isCancel = false;
    private volatile boolean isStop = false;
    /**
     * True from the network check in run until an end path clears it; start, stop and cancel use
     * it to decide whether to act now or leave the work to the running loop.
     */
    public boolean isDownloading = false;

    public DownloadTaskNew(SQLDownLoadInfo info) {
        if (info == null) {
            throw new RuntimeException("DownloadTask constructor by a null object");
        }
        mDataKeeper = DataKeeper.getKeeper(null);
        this.info = info;
    }

    /**
     * Clearing the flags lets a stopped task resume. If a run is still active, no second run is
     * queued and the active loop simply keeps going.
     */
    protected void start() {
        isCancel = false;
        isStop = false;
        if (!isDownloading) {
            ThreadMananger.getThreadProxyPool().execute(this);
        }
    }

    protected void waitDownload() {

        H.post(new Runnable() {
            @Override
            public void run() {
                // The waiting status is set on the main thread and is not saved to DataKeeper.
                info.setDownloadStatus(1005);
                updateDownloadStatus(1005);
            }
        });
    }

    // 状态码：1001成功，1002失败，1003暂停，1004下载中，1005等待，1006取消
    private void updateDownloadStatus(int downloadStatus) {
        if (info.getListenerMap().size() > 0) {
            if (downloadStatus == 1005) {
                for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                    DownloadTaskListener downloadTaskListener = entry.getValue();
                    downloadTaskListener.onWait();
                }
            } else if (downloadStatus == 1004) {
                for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                    DownloadTaskListener downloadTaskListener = entry.getValue();
                    downloadTaskListener.onStart();
                }
            } else if (downloadStatus == 1003) {
                for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                    DownloadTaskListener downloadTaskListener = entry.getValue();
                    downloadTaskListener.onStop();
                }
            } else if (downloadStatus == 1002) {
                for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                    DownloadTaskListener downloadTaskListener = entry.getValue();
                    downloadTaskListener.onFailed();
                }
            } else if (downloadStatus == 1001) {
                for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                    DownloadTaskListener downloadTaskListener = entry.getValue();
                    downloadTaskListener.onSuccess();
                }
                info.removeAllDownloadListener();
            } else if (downloadStatus == 1006) {
                for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                    DownloadTaskListener downloadTaskListener = entry.getValue();
                    downloadTaskListener.onCancel();
                }
                info.removeAllDownloadListener();
            }
        }
    }


    private void updataProgress(long totalSize, long currentSize) {
        if (info.getListenerMap().size() > 0) {
            for (Map.Entry<String, DownloadTaskListener> entry : info.getListenerMap().entrySet()) {
                DownloadTaskListener downloadTaskListener = entry.getValue();
                downloadTaskListener.onProgress(totalSize, currentSize);
            }
        }
    }

    public int getDownloadStatus() {
        return info.getDownloadStatus();
    }

    /**
     * While run is active, canStartDownload sees the flag at the next check and reports the stop
     * itself; otherwise the stop is reported here at once.
     */
    protected void stop() {
        isStop = true;
        if (!isDownloading) {
            stopDownload();
        }
    }

    /**
     * Same pattern as stop, but the path ends in cancelDownload, which also deletes the partial
     * file.
     */
    protected void cancel() {
        isCancel = true;
        if (!isDownloading) {
            cancelDownload();
        }
    }


    @Override
    public void run() {
        // stopDownload reports the stop, so the run ends here before any request is sent.
        if (!NetUtils.checkConnected(null)) {
            stopDownload();
            return;
        }
        // The request must be built after this point, because getDownloadRequest may delete or
        // measure the file that this run then appends to.
        isDownloading = true;
        Request request = getDownloadRequest();
        InputStream inputStream = null;
        FileOutputStream output = null;
        Response response = null;
        try {

            // If this returns false it has already reported the stop or cancel, so the run only
            // has to return.
            if (!canStartDownload()) {
                return;
            } else {
                response = HttpClientFactory.createClient().newCall(request).execute();
                File file = new File(info.getFilePath());
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode continues after the existing partial bytes, which matches the Range
                // start taken from the file length.
                output = new FileOutputStream(file, true);
                if (response.isSuccessful()) {
                    // A size of 0 means the total is unknown. In that case getDownloadRequest sent
                    // a full GET, so a positive Content-Length is the whole file size.
                    if (info.getFileSize() == 0) {
                        long contentLength = response.body().contentLength();
                        if (contentLength > 0) {
                            info.setFileSize(contentLength);
                            mDataKeeper.updateDownloadInfo(info);
                        }
                    }
                    onDownloadStart();

                    if (canStartDownload()) {
                        inputStream = response.body().byteStream();
                    } else {
                        return;
                    }

                    byte[] buffer = new byte[1024];
                    int len = -1;
                    // Starting at 0 makes the first chunk always send a progress message; after
                    // that, messages are sent at most once per second.
                    long lastProgressTime = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // Checked on every 1024-byte read, so a stop or cancel takes effect within
                        // one chunk.
                        if (canStartDownload()) {
                            output.write(buffer, 0, len);
                            output.flush();
                            long downloadSize = info.getDownloadSize();
                            downloadSize += len;
                            info.setDownloadSize(downloadSize);
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastProgressTime >= 1000) {
                                lastProgressTime = currentTime;
                                updateDownloadProgress();
                            }
                        } else {
                            return;
                        }
                    }

                    //检测文件大小，若不一致则文件没下载完全，删除文件并标记下载失败
                    File mFile = new File(info.getFilePath());
                    // If the server sent no length, whatever was written is taken as complete, so
                    // the check below passes.
                    if (mFile.exists() && info.getFileSize() == 0) {
                        info.setFileSize(mFile.length());
                    }
                    // Example: with an expected size of 5000 and 4096 bytes on disk, the file is
                    // deleted and the task fails, so the next attempt starts from zero.
                    if (mFile.exists() && mFile.length() == info.getFileSize()) {
                        onDownloadSuc();
                    } else {
                        mFile.delete();
                        downloadFailed();
                    }
                } else {
                    // A non-success status code fails at once, with no retry; the partial file is
                    // kept.
                    downloadFailed();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only on Wi-Fi does an exception lead to a retry; on any other connection the task is
            // reported as stopped.
            if (NetUtils.checkWifiState(null)) {
                if (retryCount.incrementAndGet() <= MAX_RETRY_COUNT) {
                    retryDownload();
                } else {
                    downloadFailed();
                }
            } else {
                stopDownload();
            }
        } finally {
            CommonUtil.closeSilently(inputStream);
            CommonUtil.closeSilently(output);
            // Closing the body releases the connection back to the client.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }


    /**
     * isDownloading is cleared first so that the posted start queues a new run. A stop or cancel
     * that arrived during the failed attempt takes priority over retrying.
     */
    private void retryDownload() {
        isDownloading = false;
        if (isCancel) {
            cancelDownload();
        } else if (isStop) {
            stopDownload();
        } else {
            H.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    private void onDownloadStart() {
        // The status is saved before the listeners are notified, so anyone reading the store sees
        // 1004 no later than the onStart callback.
        info.setDownloadStatus(1004);
        mDataKeeper.updateDownloadInfo(info);
        H.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(1004);

            }
        });


    }

    private void onDownloadSuc() {
        retryCount.getAndSet(0);
        info.setDownloadStatus(1001);
        // Sets the stored count to the verified size, since the count adds to a base taken from
        // the file at request time.
        if (info.getDownloadSize() != info.getFileSize()) {
            info.setDownloadSize(info.getFileSize());
        }
        mDataKeeper.updateDownloadInfo(info);
        isDownloading = false;
        H.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(1001);
                NetDownloadEngine.getEngine(null).DownloadNext(DownloadTaskNew.this);
            }
        });

    }


    private void updateDownloadProgress() {
        // This message carries no data; it only triggers a refresh in the Handler.
        H.sendEmptyMessage(1001);
    }


    /**
     * Returns false after reporting the end itself. If both flags are set, stop wins over cancel.
     */
    private boolean canStartDownload() {
        boolean result = false;
        if (isStop) {
            stopDownload();
        } else if (isCancel) {
            cancelDownload();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The partial file is kept here; run deletes it only when the final size check fails.
     */
    private void downloadFailed() {
        retryCount.getAndSet(0);
        info.setDownloadStatus(1002);
        mDataKeeper.updateDownloadInfo(info);
        isDownloading = false;
        H.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(1002);
                NetDownloadEngine.getEngine(null).DownloadNext(DownloadTaskNew.this);
            }
        });

    }

    private void cancelDownload() {
        retryCount.getAndSet(0);
        final String filePath = info.getFilePath();
        // Deleting the partial file means any later start downloads from byte zero.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        isDownloading = false;
        H.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(1006);
                NetDownloadEngine.getEngine(null).DownloadNext(DownloadTaskNew.this);
            }
        });


    }

    private void stopDownload() {
        retryCount.getAndSet(0);
        // Setting isStop makes a run still inside its loop leave at its next check. The file is
        // kept so a later start can resume.
        isStop = true;
        info.setDownloadStatus(1003);
        mDataKeeper.updateDownloadInfo(info);
        isDownloading = false;
        H.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadStatus(1003);
                NetDownloadEngine.getEngine(null).DownloadNext(DownloadTaskNew.this);

            }
        });


    }

    /** 获取下载请求 */
    public Request getDownloadRequest() {
        // Three cases. An unknown total size deletes leftovers and sends a full GET. A missing
        // file resets the stored count to 0 and sends a full GET. Otherwise the download resumes
        // from the file's length.
        Request mRequest = null;
        long infoSize = info.getFileSize();

        if (infoSize == 0) {
            File file = new File(info.getFilePath());
            if (file.exists()) {
                file.delete();
            }
            mRequest = new Request.Builder().url(info.getUrl()).build();

        } else {
            String path = info.getFilePath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);
            if (file == null || !file.exists()) {
                if (info.getDownloadSize() != 0) {
                    info.setDownloadSize(0);
                    mDataKeeper.updateDownloadInfo(info);
                }
                mRequest = new Request.Builder().url(info.getUrl()).build();

            } else {
                // The length on disk is used rather than the stored count, because this file is
                // what the run appends to.
                long downloadSize = file.length();
                if (info.getDownloadSize() != downloadSize) {
                    info.setDownloadSize(downloadSize);
                    mDataKeeper.updateDownloadInfo(info);
                }

                // Example: a 2048-byte partial file produces the header value "bytes=2048-",
                // asking only for the remaining bytes.
                mRequest = new Request.Builder().addHeader("RANGE", "bytes=" + downloadSize + "-").url(info.getUrl()).build();

            }
        }

        return mRequest;
    }
}
