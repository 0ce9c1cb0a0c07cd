// Stand-in for the Tencent cloud upload SDK's FileUploadTask: the file to upload, its bucket, its
// destination in the bucket, the sign it is authorised with and the listener the outcome goes to.
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class FileUploadTask implements ITask {

    private final String bucket;
    private final String filePath;
    private final String fileId;
    private final IUploadTaskListener listener;
    private String auth;

    public FileUploadTask(String bucket, String filePath, String fileId, String attribute,
                          boolean insertOnly, IUploadTaskListener listener) {
        this.bucket = bucket;
        this.filePath = filePath;
        this.fileId = fileId;
        this.listener = listener;
    }

    public void setAuth(String sign) {
        this.auth = sign;
    }

    public String getAuth() {
        return auth;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
