// Stand-in for the Tencent cloud upload SDK's UploadManager: a small working replacement. upload()
// sends the task's file in one PUT to its bucket, https://<bucket>-<appId>.cos.example/cos/object
// with the destination (key) and the task's sign, through baselib's OkHttp client (so the api.base
// setting points it at the stub server), on OkHttp's background thread, and answers through the
// task's listener with the stored file's URL, or with a failure when the upload fails (at once when
// the task's file is missing).
package com.tencent.upload;

import android.content.Context;

import com.google.gson.Gson;
import com.lorratix.baselib.http.HttpClientFactory;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {

    /** The bucket's answer: code 0 and the stored file's url, else an error code and message. */
    private static class Reply {
        int code;
        String message;
        String url;
    }

    private final String appId;

    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
        this.appId = appId;
    }

    public boolean upload(FileUploadTask task) {
        final IUploadTaskListener listener = task.getListener();
        HttpUrl url = HttpUrl.parse("https://" + task.getBucket() + "-" + appId + ".cos.example/cos/object");
        if (url == null) {
            failed(listener, -1, "bad bucket address");
            return false;
        }
        File file = new File(task.getFilePath());
        if (!file.isFile()) {
            failed(listener, -1, "no such file: " + file);
            return false;
        }
        Request request = new Request.Builder()
                .url(url.newBuilder().addQueryParameter("key", task.getFileId()).addQueryParameter("sign", task.getAuth()).build())
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        HttpClientFactory.createClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener, -1, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Reply reply;
                try {
                    reply = new Gson().fromJson(response.body().string(), Reply.class);
                } catch (RuntimeException e) {
                    reply = null;
                } finally {
                    response.close();
                }
                if (reply == null || reply.code != 0 || reply.url == null) {
                    failed(listener, reply == null ? response.code() : reply.code, reply == null ? response.message() : reply.message);
                    return;
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.url = reply.url;
                listener.onUploadStateChange(ITask.TaskState.SUCCEED);
                listener.onUploadSucceed(fileInfo);
            }
        });
        return true;
    }

    private static void failed(IUploadTaskListener listener, int code, String msg) {
        listener.onUploadStateChange(ITask.TaskState.FAILED);
        listener.onUploadFailed(code, msg);
    }
}
