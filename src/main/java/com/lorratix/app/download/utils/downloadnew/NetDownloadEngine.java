package com.lorratix.app.download.utils.downloadnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.download.utils.dbcontrol.DataKeeper;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.AddTaskListCallBack;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.AllDownloadFinishListener;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scheduler behind DownloadManagerNew: holds one DownloadTaskNew per task id and runs one task at
 * a time; waiting tasks start in the order they were added as each task ends (DownloadNext).
 */
public class NetDownloadEngine {

    private static NetDownloadEngine mEngine;
    private Context context;
    private DataKeeper mKeeper;
    private Map<String, DownloadTaskNew> mTasks = new LinkedHashMap<>();
    private Map<String, DownloadTaskListener> mListeners4All = new HashMap<>();
    private Map<String, AllDownloadFinishListener> mFinishListeners = new HashMap<>();
    private DownloadTaskNew mCurrentTask;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private NetDownloadEngine(Context context) {
        this.context = context;
        mKeeper = DataKeeper.getKeeper(context);
    }

    /**
     * A null context falls back to the application context on the first call.
     */
    public static synchronized NetDownloadEngine getEngine(Context context) {
        if (mEngine == null) {
            mEngine = new NetDownloadEngine(context != null ? context : MyApplication.getContext());
        }
        return mEngine;
    }

    /**
     * Loads every stored task and hands the list to the manager's memory cache. A task that was
     * running or waiting when the app ended is marked stopped; the user starts it again.
     */
    public synchronized void init() {
        List<SQLDownLoadInfo> list = mKeeper.getAllDownLoadInfo();
        for (SQLDownLoadInfo info : list) {
            if (info.getDownloadStatus() == DownloadStatus.STATUS_DOWNLOADING || info.getDownloadStatus() == DownloadStatus.STATUS_WAIT) {
                info.setDownloadStatus(DownloadStatus.STATUS_STOP);
                mKeeper.updateDownloadInfo(info);
            }
            putTask(info);
        }
        DownloadManagerNew.getDownloadMananger(context).initCache(list);
    }

    private DownloadTaskNew putTask(SQLDownLoadInfo info) {
        DownloadTaskNew task = new DownloadTaskNew(info);
        for (Map.Entry<String, DownloadTaskListener> entry : mListeners4All.entrySet()) {
            info.addDownloadListener(entry.getKey(), entry.getValue());
        }
        mTasks.put(info.getTaskID(), task);
        return task;
    }

    public synchronized void addDownloadTask(SQLDownLoadInfo info) {
        if (!mTasks.containsKey(info.getTaskID())) {
            mKeeper.saveDownloadInfo(info);
            queue(putTask(info));
        }
    }

    /**
     * Adds and queues every task of the list, then calls back on the main thread.
     */
    public void addDownloadTaskList(List<SQLDownLoadInfo> list, final AddTaskListCallBack callBack) {
        if (list != null) {
            for (SQLDownLoadInfo info : list) {
                addDownloadTask(info);
            }
        }
        if (callBack != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onAddFinish();
                }
            });
        }
    }

    /**
     * Starts the task at once when nothing runs, else marks it waiting.
     */
    private void queue(DownloadTaskNew task) {
        if (mCurrentTask == null || mCurrentTask == task) {
            mCurrentTask = task;
            task.start();
        } else {
            task.info.setDownloadStatus(DownloadStatus.STATUS_WAIT);
            mKeeper.updateDownloadInfo(task.info);
            task.waitDownload();
        }
    }

    public synchronized void starDownload(SQLDownLoadInfo info) {
        DownloadTaskNew task = mTasks.get(info.getTaskID());
        if (task == null) {
            mKeeper.saveDownloadInfo(info);
            task = putTask(info);
        }
        queue(task);
    }

    public synchronized void stopDownloadTask(SQLDownLoadInfo info) {
        DownloadTaskNew task = mTasks.get(info.getTaskID());
        if (task != null) {
            task.stop();
        }
    }

    public synchronized void stopAllDownload() {
        for (DownloadTaskNew task : mTasks.values()) {
            int status = task.getDownloadStatus();
            if (task == mCurrentTask || status == DownloadStatus.STATUS_WAIT || status == DownloadStatus.STATUS_DOWNLOADING) {
                task.stop();
            }
        }
    }

    /**
     * Cancels the task and drops it from the engine; the task deletes its partial file.
     */
    public synchronized void cancelDownloadTask(SQLDownLoadInfo info) {
        info.setDownloadStatus(DownloadStatus.STATUS_CANCEL);
        DownloadTaskNew task = mTasks.remove(info.getTaskID());
        if (task != null) {
            task.info.setDownloadStatus(DownloadStatus.STATUS_CANCEL);
            task.cancel();
        }
    }

    /**
     * Cancels every task and removes them from the database and the manager's memory cache.
     */
    public synchronized void cancelAllDownloadTask() {
        List<SQLDownLoadInfo> infos = getAllTask();
        for (SQLDownLoadInfo info : infos) {
            cancelDownloadTask(info);
            mKeeper.deleteDownLoadInfo(info.getTaskID());
        }
        DownloadManagerNew.getDownloadMananger(context).removeCacheInfo(infos);
    }

    /**
     * Queues every task that is not finished.
     */
    public synchronized void startAllDownloadTask() {
        for (DownloadTaskNew task : mTasks.values()) {
            int status = task.getDownloadStatus();
            if (status == DownloadStatus.STATUS_STOP || status == DownloadStatus.STATUS_FAILED || status == DownloadStatus.STATUS_WAIT) {
                queue(task);
            }
        }
    }

    public synchronized void addDownloadListener4All(String tag, DownloadTaskListener listener) {
        mListeners4All.put(tag, listener);
        for (DownloadTaskNew task : mTasks.values()) {
            task.info.addDownloadListener(tag, listener);
        }
    }

    public synchronized void removeAllDownloadListenerByTag(String tag) {
        mListeners4All.remove(tag);
        for (DownloadTaskNew task : mTasks.values()) {
            task.info.removeDownloadListener(tag);
        }
    }

    public synchronized List<SQLDownLoadInfo> getAllTask() {
        List<SQLDownLoadInfo> list = new ArrayList<>();
        for (DownloadTaskNew task : mTasks.values()) {
            list.add(task.info);
        }
        return list;
    }

    public synchronized boolean hasTaskRunning() {
        return mCurrentTask != null;
    }

    public synchronized void addAllDownloadFinishListener(String tag, AllDownloadFinishListener listener) {
        mFinishListeners.put(tag, listener);
    }

    public synchronized void removeAllDownloadFinishListner(String tag) {
        mFinishListeners.remove(tag);
    }

    /**
     * Called on the main thread by a task that ended (finished, failed, stopped or cancelled):
     * starts the next waiting task, or tells the finish listeners that nothing is left to run.
     */
    public synchronized void DownloadNext(DownloadTaskNew task) {
        if (task == mCurrentTask) {
            mCurrentTask = null;
        }
        if (mCurrentTask != null) {
            return;
        }
        for (DownloadTaskNew next : mTasks.values()) {
            if (next != task && next.getDownloadStatus() == DownloadStatus.STATUS_WAIT) {
                mCurrentTask = next;
                next.start();
                return;
            }
        }
        for (AllDownloadFinishListener listener : new ArrayList<>(mFinishListeners.values())) {
            listener.isAllDownloadFinish(true);
        }
    }
}
