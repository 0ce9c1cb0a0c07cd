// Stand-in for the Tencent cloud upload SDK's UploadManager: there is no cloud to upload to, so
// every upload reports a failure through the task's listener.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.impl.FileUploadTask;

public class UploadManager {

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    public boolean upload(FileUploadTask task) {
        if (task.getListener() != null) {
            task.getListener().onUploadStateChange(ITask.TaskState.FAILED);
            task.getListener().onUploadFailed(-1, "no cloud upload service");
        }
        return false;
    }
}
