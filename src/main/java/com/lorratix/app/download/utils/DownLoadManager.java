/*
 * Manages lesson video downloads per user: the task list lives in memory, is saved as JSON in
 * SharedPreferences under the user's name, and each started task runs a Downloader on its own
 * thread that writes to a file on external storage. Worker threads report through notifyListeners,
 * which posts to the main thread, where running is trimmed, the list saved and the global and
 * per-task listeners called with a fresh SQLDownLoadInfo. start, stop and delete change tasks and
 * running without locks, the same collections notifyListeners changes on the main thread.
 */
package com.lorratix.app.download.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.baselib.http.HttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 课时视频下载管理：按用户保存任务列表，支持断点续传，开始、暂停、删除任务，并通知下载监听
 */
public class DownLoadManager {

    private static final String PREFS_NAME = "download_tasks";
    /**
     * Event codes passed to dispatch; their order matters, since notifyListeners saves for every
     * code from EVENT_STOP upward.
     */
    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_STOP = 2;
    private static final int EVENT_ERROR = 3;
    private static final int EVENT_SUCCESS = 4;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Task id to the Downloader currently owning it; an entry exists only between startTask and
     * that Downloader's stop, error or success.
     */
    private final Map<String, Downloader> running = new HashMap<String, Downloader>();
    private final Map<String, DownLoadListener> singleListeners = new HashMap<String, DownLoadListener>();
    private ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
    private DownLoadListener allTaskListener;
    private String user;
    /**
     * Only read when a Downloader begins: with it off, each start downloads from byte zero and
     * overwrites the file.
     */
    private boolean supportBreakpoint;

    DownLoadManager(Context context) {
        this.context = context;
        // user is still null here, so changeUser always gets past its equality check and loads the
        // tasks saved under the default key.
        changeUser("user");
    }

    /**
     * 切换用户：停止当前用户的任务，读取该用户保存的任务
     */
    public void changeUser(String user) {
        if (TextUtils.equals(this.user, user)) {
            return;
        }
        // Tasks of the previous user are stopped before user changes, since getFile and save both
        // key on the current user.
        stopAllTask();
        this.user = user;
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(user, null);
        ArrayList<TaskInfo> saved = json == null ? null
                : MyApplication.gson.<ArrayList<TaskInfo>>fromJson(json, new TypeToken<ArrayList<TaskInfo>>() {}.getType());
        tasks = saved == null ? new ArrayList<TaskInfo>() : saved;
        for (TaskInfo task : tasks) {
            File file = getFile(task);
            // Finished tasks keep their sizes; for the rest the downloaded size is reset to what
            // is really on disk, e.g. 0 if the file was deleted.
            if (!isFinished(task)) {
                task.setDownFileSize(file.exists() ? file.length() : 0);
            }
        }
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    /**
     * @return -1 没有该任务，0 未下载完成，1 下载完成
     */
    public int getTaskState(String taskId) {
        TaskInfo task = getTaskInfo(taskId);
        if (task == null) {
            return -1;
        }
        return isFinished(task) ? 1 : 0;
    }

    public TaskInfo getTaskInfo(String taskId) {
        for (TaskInfo task : tasks) {
            if (TextUtils.equals(task.getTaskID(), taskId)) {
                return task;
            }
        }
        return null;
    }

    public ArrayList<TaskInfo> getAllTask() {
        return tasks;
    }

    /**
     * 添加并开始一个下载任务
     *
     * @return 1 已添加，-1 任务已存在
     */
    public int addTask(Context context, String taskId, String url, String fileName, String lessonId,
                       String imgUrl, String lessonName, String teacher) {
        // Duplicate ids are refused without touching the existing task; a new task has no sizes
        // yet, so isFinished is false and startTask launches it at once.
        if (getTaskInfo(taskId) != null) {
            return -1;
        }
        TaskInfo task = new TaskInfo();
        task.setTaskID(taskId);
        task.url = url;
        task.setFileName(fileName);
        task.setLessonId(lessonId);
        task.setImgUrl(imgUrl);
        task.setLessonName(lessonName);
        task.setLessonTeacher(teacher);
        tasks.add(task);
        startTask(taskId, context);
        return 1;
    }

    public void startTask(String taskId, Context context) {
        TaskInfo task = getTaskInfo(taskId);
        if (task == null || isFinished(task)) {
            return;
        }
        task.setOnDownloading(true);
        // An already running task only gets its flag set and a save; a second thread is never
        // started for an id still in running.
        if (!running.containsKey(taskId)) {
            Downloader downloader = new Downloader(task);
            running.put(taskId, downloader);
            new Thread(downloader).start();
        }
        save();
    }

    public void stopTask(String taskId) {
        TaskInfo task = getTaskInfo(taskId);
        if (task != null) {
            task.setOnDownloading(false);
        }
        Downloader downloader = running.remove(taskId);
        if (downloader != null) {
            // The Downloader notices the flag between reads and then reports EVENT_STOP; it is
            // already out of running, so a later startTask can create a new one.
            downloader.stop = true;
        }
        save();
    }

    public void startAllTask(Context context) {
        for (TaskInfo task : new ArrayList<TaskInfo>(tasks)) {
            startTask(task.getTaskID(), context);
        }
    }

    public void stopAllTask() {
        for (TaskInfo task : new ArrayList<TaskInfo>(tasks)) {
            stopTask(task.getTaskID());
        }
    }

    /**
     * 删除任务和已下载的文件；传入编辑按钮时删除后退出编辑状态
     */
    public void deleteTaskList(ArrayList<TaskInfo> taskList, CheckBox checkBox) {
        // Iterates a copy because taskList may be the very list returned by getAllTask, which
        // tasks.remove below changes.
        for (TaskInfo info : new ArrayList<TaskInfo>(taskList)) {
            TaskInfo task = getTaskInfo(info.getTaskID());
            if (task == null) {
                continue;
            }
            // Stopping first sets the Downloader's flag and drops it from running before the file
            // and the task entry go away.
            stopTask(task.getTaskID());
            getFile(task).delete();
            tasks.remove(task);
            singleListeners.remove(task.getTaskID());
        }
        save();
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    /**
     * 该课程未下载完成的任务
     */
    public ArrayList<TaskInfo> getLessonTask1(String lessonId) {
        return getLessonTask(lessonId, false);
    }

    /**
     * 该课程已下载完成的任务
     */
    public ArrayList<TaskInfo> getLessonTask2(String lessonId) {
        return getLessonTask(lessonId, true);
    }

    public void setAllTaskListener(DownLoadListener listener) {
        allTaskListener = listener;
    }

    public void setSingleTaskListener(String taskId, DownLoadListener listener) {
        singleListeners.put(taskId, listener);
    }

    private ArrayList<TaskInfo> getLessonTask(String lessonId, boolean finished) {
        ArrayList<TaskInfo> list = new ArrayList<TaskInfo>();
        for (TaskInfo task : tasks) {
            if (TextUtils.equals(task.getLessonId(), lessonId) && isFinished(task) == finished) {
                list.add(task);
            }
        }
        return list;
    }

    private static boolean isFinished(TaskInfo task) {
        // A task counts as finished only when a known positive size has been fully received; an
        // unknown length stays -1 until success copies the received size into fileSize.
        return task.getFileSize() > 0 && task.getDownFileSize() == task.getFileSize();
    }

    private File getFile(TaskInfo task) {
        // Example: task id 42 with file name a.mp4 for user u1 maps to
        // filedownloader/u1/TEMPDir/(42)a.mp4 under external storage.
        return new File(Environment.getExternalStorageDirectory(),
                "filedownloader/" + user + "/TEMPDir/(" + task.getTaskID() + ")" + task.getFileName());
    }

    private void save() {
        // Saves the whole list under the user key; apply writes asynchronously.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(user, MyApplication.gson.toJson(tasks)).apply();
    }

    /**
     * 在主线程更新任务状态并通知监听
     */
    private void notifyListeners(final Downloader downloader, final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskInfo task = downloader.task;
                if (event == EVENT_ERROR || event == EVENT_SUCCESS) {
                    // Only this same Downloader is removed: after a stop and restart, running may
                    // already hold a newer one for this id, which must stay.
                    if (running.get(task.getTaskID()) == downloader) {
                        running.remove(task.getTaskID());
                    }
                    task.setOnDownloading(false);
                }
                // Stop, error and success save the list, but not for a task deleted in the
                // meantime.
                if (event >= EVENT_STOP && tasks.contains(task)) {
                    save();
                }
                dispatch(allTaskListener, event, task);
                dispatch(singleListeners.get(task.getTaskID()), event, task);
            }
        });
    }

    private void dispatch(DownLoadListener listener, int event, TaskInfo task) {
        if (listener == null) {
            return;
        }
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(task.getTaskID());
        info.setUserID(user);
        info.setUrl(task.url);
        info.setFilePath(getFile(task).getAbsolutePath());
        info.setFileName(task.getFileName());
        info.setLessonID(task.getLessonId());
        info.setLessonName(task.getLessonName());
        info.setImgUrl(task.getImgUrl());
        info.setDownloadSize(task.getDownFileSize());
        info.setFileSize(task.getFileSize());
        switch (event) {
            case EVENT_START:
                listener.onStart(info);
                break;
            case EVENT_PROGRESS:
                listener.onProgress(info, supportBreakpoint);
                break;
            case EVENT_STOP:
                listener.onStop(info, supportBreakpoint);
                break;
            case EVENT_ERROR:
                listener.onError(info);
                break;
            case EVENT_SUCCESS:
                listener.onSuccess(info);
                break;
        }
    }

    /**
     * 下载一个任务；支持断点续传时从已下载的位置继续
     */
    private class Downloader implements Runnable {
        final TaskInfo task;
        volatile boolean stop;

        Downloader(TaskInfo task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Locking on the task makes a restarted Downloader wait until the stopped one has left
            // the loop and closed the file, so two threads never write the same file; if this one
            // was stopped while waiting it returns with no events.
            synchronized (task) {
                if (stop) {
                    return;
                }
                notifyListeners(this, EVENT_START);
                File file = getFile(task);
                Response response = null;
                try {
                    file.getParentFile().mkdirs();
                    // Example: with breakpoint support and 3000 bytes on disk, the request asks
                    // for bytes=3000- and the file is opened for appending.
                    long start = supportBreakpoint && file.exists() ? file.length() : 0;
                    Request.Builder builder = new Request.Builder().url(task.url);
                    if (start > 0) {
                        builder.header("RANGE", "bytes=" + start + "-");
                    }
                    response = HttpClientFactory.createClient().newCall(builder.build()).execute();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A reply other than 206 means the server sent the whole file, not the range,
                    // so start falls back to 0 and the file is overwritten.
                    if (response.code() != 206) {
                        start = 0;
                    }
                    long length = response.body().contentLength();
                    task.setDownFileSize(start);
                    // For a 206 reply of 7000 more bytes after 3000, fileSize becomes 10000; an
                    // unknown body length gives -1.
                    task.setFileSize(length < 0 ? -1 : start + length);
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file, start > 0);
                    try {
                        byte[] buffer = new byte[8192];
                        long lastNotify = 0;
                        int len;
                        while (!stop && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            task.setDownFileSize(task.getDownFileSize() + len);
                            long now = System.currentTimeMillis();
                            // Progress goes out at most every 500 ms; lastNotify starts at 0, so
                            // the first chunk reports immediately.
                            if (now - lastNotify >= 500) {
                                lastNotify = now;
                                notifyListeners(this, EVENT_PROGRESS);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    if (stop) {
                        notifyListeners(this, EVENT_STOP);
                        return;
                    }
                    // fileSize is set to what was received, which makes isFinished true even when
                    // the length was unknown; a last progress event carries the final numbers
                    // before success.
                    task.setFileSize(task.getDownFileSize());
                    notifyListeners(this, EVENT_PROGRESS);
                    notifyListeners(this, EVENT_SUCCESS);
                } catch (IOException e) {
                    // Any I/O failure, including a status outside 2xx, ends as EVENT_ERROR; the
                    // bytes already on disk are kept.
                    notifyListeners(this, EVENT_ERROR);
                } finally {
                    if (response != null) {
                        // Closing the response releases its connection on every path.
                        response.close();
                    }
                }
            }
        }
    }
}
