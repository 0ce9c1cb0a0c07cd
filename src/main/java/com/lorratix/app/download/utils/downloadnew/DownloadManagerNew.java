/*
 * Front end for video downloads: it keeps an in-memory map of tasks keyed by task id, reaches task
 * rows through DataKeeper and hands the transfers to NetDownloadEngine, while course records go
 * through DownloadLessonMananger. initCache fills the map from a list of tasks, after which
 * initDownloadLesson can pass a copy to the lesson manager. Adding tasks puts them in the map
 * first, and only task ids not yet cached reach the engine; deleting one task clears the map, the
 * engine, the database row and the file. Queries for unfinished tasks, finished tasks of a course
 * and counts read the map, while the per-user history queries read the database.
 */
package com.lorratix.app.download.utils.downloadnew;

import android.content.Context;
import android.text.TextUtils;

import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.download.utils.dbcontrol.DataKeeper;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.AddTaskListCallBack;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.AllDownloadFinishListener;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListener;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.baselib.utils.ThreadMananger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManagerNew {

    private Context context;
    private DataKeeper mKeeper;
    private NetDownloadEngine mEngine;
    /**
     * Keyed by task id; the unfinished, finished-per-course and count queries read only this map,
     * so a task missing from it is invisible to them even when its database row exists.
     */
    private Map<String, SQLDownLoadInfo> mMemoryCache;//用于存储备份本地的缓存信息
    /**
     * volatile so the double-checked locking in getDownloadMananger publishes a fully built
     * instance to other threads.
     */
    private static volatile DownloadManagerNew mManager;
    private DownloadLessonMananger mLessonMananer;
    /**
     * Set to true by initCache once the map is loaded, even from an empty list.
     */
    private AtomicBoolean isInitSuc=new AtomicBoolean(false);

    private DownloadManagerNew(Context context) {
        this.context = context;
        if (mMemoryCache == null) {
            mMemoryCache = new HashMap<>();
        }
        mKeeper = DataKeeper.getKeeper(context);
        mEngine = NetDownloadEngine.getEngine(context);
        mLessonMananer=DownloadLessonMananger.getManager(context);
    }

    /**
     * The Context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static DownloadManagerNew getDownloadMananger(Context context) {
        if (mManager == null) {
            synchronized (DownloadManagerNew.class) {
                if (mManager == null) {
                    mManager = new DownloadManagerNew(context);
                }
            }
        }
        return mManager;
    }

    /**
     * 初始化引擎
     */
    public void init() {
        mEngine.init();
    }

    /**
     * 程序初始化的时候加载缓存数据
     */
    protected void initCache(List<SQLDownLoadInfo> list) {
        // A later entry with the same task id replaces an earlier one in the map.
        if (list != null && list.size() > 0) {
            for (SQLDownLoadInfo info : list) {
                mMemoryCache.put(info.getTaskID(), info);
            }
        }
        isInitSuc.getAndSet(true);
    }


    /**
     * 程序初始化的时候加载离线课程信息
     */
    public void initDownloadLesson() {
        // Does nothing until initCache has put at least one task in the map, so it must run after
        // initCache.
        if (mMemoryCache.size() > 0) {
            // A copy is passed because the lesson manager iterates it on a pool thread while this
            // class keeps changing the live map.
            mLessonMananer.init(copyMemoryCache());
        }
    }

    /**
     * 复制一份 Cache
     */
    private Map<String,SQLDownLoadInfo> copyMemoryCache(){
        // Shallow copy: only the map is new, the keys and SQLDownLoadInfo objects are shared. An
        // empty cache gives null, which initDownloadLesson avoids by checking the size first.
        Map<String,SQLDownLoadInfo> copy=null;
        if(mMemoryCache.size()>0){
            copy=new HashMap<>();
            Iterator<String> iterator = mMemoryCache.keySet().iterator();
            while(iterator.hasNext()){
                String next = iterator.next();
                copy.put(next,mMemoryCache.get(next));
            }
        }
        return copy;
    }

    /**
     * 开始下载任务
     */
    public void startDownload(SQLDownLoadInfo data) {
        mEngine.starDownload(data);
    }

    /**
     * 停止某个下载请求
     */
    public void stopDownloadTask(SQLDownLoadInfo data) {
        mEngine.stopDownloadTask(data);
    }


    /**
     * 停止所有的下载任务
     */
    public void stopAllDownloadTask(boolean pauseByNet) {
        mEngine.stopAllDownload();
    }


    /**
     * 删除某个下载请求(文件,内存,数据库)
     */
    public synchronized void deleteDownloadInfo(SQLDownLoadInfo download) {
        // Clears the task from memory, the engine, the database and the disk in that order, so the
        // file is deleted only after the engine has been told to cancel the transfer.
        mMemoryCache.remove(download.getTaskID());
        mEngine.cancelDownloadTask(download);
        mKeeper.deleteDownLoadInfo(download.getTaskID());
        deleteFile(download.getFilePath());
    }

    /**
     * 删除文件
     */
    private void deleteFile(String filePath) {
        // A null or empty path, or a file that does not exist, is skipped without error.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除所有的任务
     */
    public void deleteAllDownTask() {
        // Only the engine is told to cancel; the memory map and database rows are not touched
        // here.
        mEngine.cancelAllDownloadTask();
    }

    /**
     * 删除缓存
     */
    protected void removeCacheInfo(List<SQLDownLoadInfo> list) {
        // Removes the listed task ids from the memory map only; the engine and database are left
        // as they are.
        if (list != null && list.size() > 0) {
            for (SQLDownLoadInfo tempInfo : list) {
                mMemoryCache.remove(tempInfo.getTaskID());
            }
        }
    }

    /**
     * 开启所有的任务 从 等待 =》进行
     */
    public void startAllDownloadTask() {
        mEngine.startAllDownloadTask();
    }

    /**
     * 根据ID 获取所有的某个用户的下载视频
     * 这个是去数据库取
     */
    public List<SQLDownLoadInfo> getAllDownloadInfoByUserId(String id) {
        // Returns null, not an empty list, for a null or empty id.
        return !TextUtils.isEmpty(id) ? mKeeper.getUserDownLoadInfo(id) : null;
    }


    /**
     * 根据用户id 获取.所有已经完成下载的任务 这个是去数据库取
     */
    public List<SQLDownLoadInfo> getAllFinishDownloadInfoById(String userId) {
        // Null for an empty id; otherwise a list, possibly empty, of the user's stored tasks whose
        // status is STATUS_SUC.
        List<SQLDownLoadInfo> finishInfo = null;
        if (!TextUtils.isEmpty(userId)) {
            List<SQLDownLoadInfo> allDownloadInfo = mKeeper.getUserDownLoadInfo(userId);
            finishInfo = new ArrayList<>();
            if (allDownloadInfo != null && allDownloadInfo.size() > 0) {
                for (SQLDownLoadInfo info : allDownloadInfo) {
                    if (info.getDownloadStatus() == DownloadStatus.STATUS_SUC) {
                        finishInfo.add(info);
                    }
                }
            }
        }
        return finishInfo;
    }


    /**
     * 根据用户id 获取当前还未下载完成(且未取消)的任务
     */
    public synchronized List<SQLDownLoadInfo> getAllNotFinishedDownloadInfo(String userId) {
        // Never null; keeps the user's tasks whose status is neither STATUS_SUC nor STATUS_CANCEL,
        // so failed, stopped, downloading and waiting tasks are all returned, in the map's
        // unspecified order.
        List<SQLDownLoadInfo> temp = new ArrayList<>();
        if (mMemoryCache.size() > 0) {
            Iterator<String> iterator = mMemoryCache.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                SQLDownLoadInfo sqlDownLoadInfo = mMemoryCache.get(next);
                if (sqlDownLoadInfo.getUserID().equals(userId) && sqlDownLoadInfo.getDownloadStatus() != DownloadStatus.STATUS_SUC && sqlDownLoadInfo.getDownloadStatus() != DownloadStatus.STATUS_CANCEL) {
                    temp.add(sqlDownLoadInfo);
                }
            }
        }
        return temp;
    }


    /**
     * 判断某个任务是否存在于任务列表中
     */
    public boolean checkInDownloadList(String userId, String videoId) {
        // The map is looked up with videoId as the task id and counts only when the cached task
        // belongs to userId; otherwise the database is asked by videoId alone, without the user.
        boolean isContain = false;
        SQLDownLoadInfo sqlDownLoadInfo = mMemoryCache.get(videoId);
        if (sqlDownLoadInfo != null && sqlDownLoadInfo.getUserID().equals(userId)) {
            isContain = true;
        } else {
            isContain = mKeeper.checkExistInDB(videoId);
        }
        return isContain;
    }


    /**
     * 判断某个任务是否存在于任务列表中
     */
    public boolean checkInDownloadList(SQLDownLoadInfo sqlDownLoadInfo) {
        boolean isContain = false;
        // Same two-step test keyed by the task id, but the database fallback receives the whole
        // task object.
        SQLDownLoadInfo tempInfo = mMemoryCache.get(sqlDownLoadInfo.getTaskID());
        if (tempInfo != null && sqlDownLoadInfo.getUserID().equals(tempInfo.getUserID())) {
            isContain = true;
        } else {
            isContain = mKeeper.checkExistInDB(sqlDownLoadInfo);
        }
        return isContain;
    }


    /**
     * 根据课程Id 获取本地缓存的属于某门课程的视频
     */
    public List<SQLDownLoadInfo> getDownloadFinishList(String lessonId) {
        // Only STATUS_SUC tasks of this course and of the signed-in user, from memory.
        List<SQLDownLoadInfo> list = new ArrayList<>();
        // An empty lessonId yields an empty list; the signed-in user id is read again from
        // CacheUtils for each entry that passes the course and status tests.
        if (!TextUtils.isEmpty(lessonId)) {
            if (mMemoryCache.size() > 0) {
                Iterator<Map.Entry<String, SQLDownLoadInfo>> iterator = mMemoryCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, SQLDownLoadInfo> next = iterator.next();
                    if (!TextUtils.isEmpty(next.getValue().getLessonID()) && next.getValue().getLessonID().equals(lessonId) && next.getValue().getDownloadStatus() == DownloadStatus.STATUS_SUC
                            && next.getValue().getUserID().equals(CacheUtils.getString(context, "User_Id", ""))) {
                        list.add(next.getValue());
                    }
                }
            }
        }
        return list;
    }


    /**
     * 任务 加入到引擎
     */
    public synchronized void addDownloadTask(SQLDownLoadInfo data) {
        // A task whose id is already cached is ignored, so a second add neither replaces nor
        // re-queues it; a new task enters the map before the engine sees it.
        if (!mMemoryCache.containsKey(data.getTaskID())) {
            mMemoryCache.put(data.getTaskID(), data);
            mEngine.addDownloadTask(data);
        }
    }



    /**
     * 批量添加下载任务
     */
    public synchronized void addDownloadTaskList(final List<SQLDownLoadInfo> list, final AddTaskListCallBack callBack) {
        // A null or empty list does nothing, and callBack is not handed on.
        if (list != null && list.size() > 0) {
            //先筛选出添加进来的任务中哪些属于重复 不添加到
            List<SQLDownLoadInfo> deleteInfo = new ArrayList<SQLDownLoadInfo>();
            // Each task whose id is already cached, including a repeat of an id earlier in this
            // same list, goes to deleteInfo; the rest enter the map at once. Example: cache {t1}
            // and list [t1, t2, t2] leave list holding a single t2, which is now cached.
            for (SQLDownLoadInfo info : list) {
                if (!mMemoryCache.containsKey(info.getTaskID())) {
                    mMemoryCache.put(info.getTaskID(), info);
                } else {
                    deleteInfo.add(info);
                }
            }
            if (deleteInfo.size() > 0) {
                for (SQLDownLoadInfo info : deleteInfo) {
                    // The caller's list is changed in place, so the caller sees the filtered list
                    // afterwards.
                    list.remove(info);
                }
            }
            // The engine call runs on a pool thread, so this method returns before the engine has
            // added the tasks; callBack is passed on to the engine.
            ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                @Override
                public void run() {
                    mEngine.addDownloadTaskList(list, callBack);
                }
            });
        }
    }


    /**
     * 根据ID 获取任务的下载信息
     */
    public SQLDownLoadInfo getDownloadInfo(String id) {
        // Memory only: null when the id is not cached, even if the database holds the task.
        return mMemoryCache.get(id);
    }

    /**
     * 根据 课程的id 获取到当前下载了多少个视频
     */
    public synchronized int getVideoCountByLessonId(String userId, String id) {
        // Counts every cached task of the user and course whatever its status, including failed or
        // cancelled ones; an empty id of either kind gives 0.
        int num = 0;
        if (!(mMemoryCache.size() == 0)) {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(id)) {
                Iterator<String> iterator = mMemoryCache.keySet().iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    SQLDownLoadInfo sqlDownLoadInfo = mMemoryCache.get(next);
                    if (sqlDownLoadInfo.getUserID().equals(userId) && sqlDownLoadInfo.getLessonID().equals(id)) {
                        num++;
                    }
                }
            }
        }
        return num;
    }

    /**
     * 下载监听
     */
    public void addDownloadListener4All(String tag, DownloadTaskListener listener) {
        // Registered in the engine under tag, which removeDownloadsListener4All later uses to
        // remove it.
        mEngine.addDownloadListener4All(tag, listener);
    }

    /**
     * 删除一个监听
     */
    public void removeDownloadsListener4All(String tag) {
        mEngine.removeAllDownloadListenerByTag(tag);
    }


    public List<SQLDownLoadInfo> getAllDownloadTask() {
        return mEngine.getAllTask();
    }


    public boolean hasTaskRuning() {
        return mEngine.hasTaskRunning();
    }

    /**
     * Stored by tag in the engine; removeAllDownloadFinishListener removes it by the same tag.
     */
    public void setAllDownloadFinishListener(String tag,AllDownloadFinishListener finishListener) {
        mEngine.addAllDownloadFinishListener(tag, finishListener);
    }

    public void removeAllDownloadFinishListener(String tag) {
        mEngine.removeAllDownloadFinishListner(tag);
    }

    public List<DownloadLessonInfo> getDownloadsLessonByUserId(String userId) {
        return mLessonMananer.getDownloadLessonByUserId(userId);
    }

    public void deleteDownloadLesson(String userId, String courseId) {
        mLessonMananer.deleteDownloadLesson(userId, courseId);
    }


    public boolean checkExistInLessonDb(String userId,String courseId) {
        return mLessonMananer.checkLessonExsit(userId,courseId);
    }

    /**
     * No existence check is done here before the record is inserted.
     */
    public void insertLesson(Lesson2.LessonData2.LessonInfo lesson) {
        mLessonMananer.inserDownloadLesson(lesson);
    }
}
