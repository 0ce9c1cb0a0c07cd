/*
 * Plain holder for one row of PlayerCacheManager's play_progress table, filled by its readInfo and
 * read by its insert and update methods.
 */
package com.lorratix.app.cache.playercache;

/**
 * 一个视频的本地播放进度（秒）
 */
public class PlayProgressInfo {
    /**
     * videoId together with userId is the row's key in the table; lessonId only groups rows for
     * the per-course lookup.
     */
    private String videoId;
    private String userId;
    private String lessonId;
    private int progress;
    private int total;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
