/*
 * Holds one lesson video's download task as plain get/set fields: task, file, image and lesson
 * identity, a downloading flag, and byte counts that getProgress turns into a percentage.
 */
package com.lorratix.app.download.utils;

/**
 * 下载任务：一个课时视频的下载信息和进度
 */
public class TaskInfo {

    private String TaskID;
    private String FileName;
    private String ImgUrl;
    private String LessonId;
    private String LessonName;
    private String LessonTeacher;
    private boolean OnDownloading;
    /**
     * Bytes received so far; getProgress divides it by FileSize to get the percentage.
     */
    private long DownFileSize;
    /**
     * Total bytes of the file; getProgress treats zero or below as unknown.
     */
    private long FileSize;
    /** 下载地址，由DownLoadManager保存 */
    String url;

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getLessonId() {
        return LessonId;
    }

    public void setLessonId(String lessonId) {
        LessonId = lessonId;
    }

    public String getLessonName() {
        return LessonName;
    }

    public void setLessonName(String lessonName) {
        LessonName = lessonName;
    }

    public String getLessonTeacher() {
        return LessonTeacher;
    }

    public void setLessonTeacher(String lessonTeacher) {
        LessonTeacher = lessonTeacher;
    }

    public boolean isOnDownloading() {
        return OnDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        OnDownloading = onDownloading;
    }

    public long getDownFileSize() {
        return DownFileSize;
    }

    public void setDownFileSize(long downFileSize) {
        DownFileSize = downFileSize;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    /**
     * 下载进度百分比，文件大小未知时为0
     */
    public int getProgress() {
        // Multiplies by 100 before dividing so integer division keeps the percentage: 512 of 2048
        // bytes gives 51200 / 2048 = 25, and long division truncates, so 2047 of 2048 shows 99.
        return FileSize <= 0 ? 0 : (int) (DownFileSize * 100 / FileSize);
    }
}
