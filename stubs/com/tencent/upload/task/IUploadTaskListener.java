// Stand-in for the Tencent cloud upload SDK's IUploadTaskListener: the callbacks
// CloudUploadMananger overrides.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadProgress(long uploadedSize, long totalSize);

    void onUploadSucceed(FileInfo fileInfo);

    void onUploadFailed(int errorCode, String msg);

    void onUploadStateChange(ITask.TaskState state);
}
