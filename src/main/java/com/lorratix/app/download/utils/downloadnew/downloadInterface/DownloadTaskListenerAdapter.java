/*
 * Gives every DownloadTaskListener method an empty body, so a subclass can override only the
 * events it needs and ignore the others.
 */
package com.lorratix.app.download.utils.downloadnew.downloadInterface;

public class DownloadTaskListenerAdapter implements DownloadTaskListener {

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onWait() {

    }

    @Override
    public void onProgress(long totalSize, long currentSize) {

    }

    @Override
    public void onFailed() {

    }
}
