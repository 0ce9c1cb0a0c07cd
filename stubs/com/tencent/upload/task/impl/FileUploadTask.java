// Stand-in for the Tencent cloud upload SDK's FileUploadTask: holds the listener the upload
// outcome is reported to.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class FileUploadTask implements ITask {

    private final IUploadTaskListener listener;

    public FileUploadTask(String bucket, String filePath, String fileId, String attribute,
                          boolean insertOnly, IUploadTaskListener listener) {
        this.listener = listener;
    }

    public void setAuth(String sign) {
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
