/*
 * Carries one download task between the tasks table, the engine and the screens: persisted fields
 * plus a map of listeners that are never stored. addDownloadListener ignores a null tag or
 * listener, and reusing a tag replaces the listener held under it.
 */
package com.lorratix.app.download.utils.dbcontrol.bean;

import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One download task (one video of one user), as kept in the tasks table of DataKeeper. The task
 * id is the video id. Listeners live only in memory, keyed by a tag.
 */
public class SQLDownLoadInfo {

    /**
     * Key of the task row and of the engine's task map; callers set it to the video id.
     */
    private String taskID;
    private String userID;
    private String url;
    private String filePath;
    private String fileName;
    private String lessonID;
    private String lessonName;
    /**
     * Not written to the tasks table, so it is null on tasks loaded from the database.
     */
    private String imgUrl;
    private long fileSize;
    private long downloadSize;
    /**
     * Holds one of the DownloadStatus constants; the engine reads it to decide which tasks to
     * start, stop or resume.
     */
    private int downloadStatus;
    /**
     * Millis at creation; DataKeeper returns tasks in ascending createTime order.
     */
    private long createTime;
    /**
     * A concurrent map, so listeners can be added or removed while another thread walks it without
     * a ConcurrentModificationException; it accepts no null key or value, which is why the add and
     * remove methods check for null.
     */
    private Map<String, DownloadTaskListener> listenerMap = new ConcurrentHashMap<>();

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLessonID() {
        return lessonID;
    }

    public void setLessonID(String lessonID) {
        this.lessonID = lessonID;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the live map, so changes made through it affect which listeners get called.
     */
    public Map<String, DownloadTaskListener> getListenerMap() {
        return listenerMap;
    }

    public void addDownloadListener(String tag, DownloadTaskListener listener) {
        if (tag != null && listener != null) {
            listenerMap.put(tag, listener);
        }
    }

    public void removeDownloadListener(String tag) {
        if (tag != null) {
            listenerMap.remove(tag);
        }
    }

    /**
     * Also drops any listener the engine registered on every task under a shared tag.
     */
    public void removeAllDownloadListener() {
        listenerMap.clear();
    }
}
