/*
 * Declares the download events for one task: start, stop, cancel, wait, success, failure, and
 * progress as total and current size.
 */
package com.lorratix.app.download.utils.downloadnew.downloadInterface;

public interface DownloadTaskListener {
    void onStart();
    void onStop();
    void onCancel();
    void onSuccess();
    void onWait();
    void onProgress(long totalSize, long currentSize);
    void onFailed();
}
