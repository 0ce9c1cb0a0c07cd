/*
 * Binds one video row in the download picker: refreshView reads the video's task from
 * DownloadManagerNew, shows its state, and registers a listener that redraws the row on each task
 * event. A tap runs checks in order (already listed, storage, Wi-Fi, purchase or free course,
 * required fields) and stops at the first failure with a toast. When all pass, a pooled thread
 * records the course for the user, builds a waiting task keyed by video id and hands it to the
 * manager, then redraws the row on the main thread.
 */
package com.lorratix.app.holder;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.bean.LessonChapter;
import com.lorratix.app.download.utils.dbcontrol.FileHelper;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.DownloadStatus;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListenerAdapter;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.SDCardUtils;
import com.lorratix.app.utils.StringUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.ui.BaseViewHolder;
import com.lorratix.baselib.utils.ThreadMananger;

/**
 * One video in the download picker: shows its download state; a tap adds this one video to the
 * downloads, with the same checks as "download all" (storage, Wi-Fi, purchase).
 */
public class SelectDownloadHolder extends BaseViewHolder<LessonChapter.ChapterData.VideoInfo.Video> implements View.OnClickListener {

    private TextView tv_selectDownload_name;
    private TextView tv_selectDownload_state;
    /**
     * Set by the list owner; true lets videos that weren't bought be downloaded.
     */
    private boolean isFree;
    /**
     * Course written to the lessons table before a video of it is queued; null skips that step.
     */
    private Lesson2.LessonData2.LessonInfo lessonInfo;

    public SelectDownloadHolder(View itemView) {
        super(itemView);
    }

    public void setIsFress(boolean isFree) {
        this.isFree = isFree;
    }

    public void setLessonInfo(Lesson2.LessonData2.LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    @Override
    public void initView(View rootView) {
        tv_selectDownload_name = (TextView) rootView.findViewById(R.id.tv_selectDownload_name);
        tv_selectDownload_state = (TextView) rootView.findViewById(R.id.tv_selectDownload_state);
        rootView.setOnClickListener(this);
    }

    @Override
    public void refreshView() {
        tv_selectDownload_name.setText(tData.videoName);
        SQLDownLoadInfo info = DownloadManagerNew.getDownloadMananger(MyApplication.getContext()).getDownloadInfo(tData.videoId);
        // No task, or a cancelled one, counts as not downloaded and gets no listener.
        if (info == null || info.getDownloadStatus() == DownloadStatus.STATUS_CANCEL) {
            tv_selectDownload_state.setText("未下载");
            return;
        }
        // Registers under the class name as tag, so each refresh replaces the listener instead of
        // adding another; every callback just redraws from the stored status.
        info.addDownloadListener(SelectDownloadHolder.class.getSimpleName(), new DownloadTaskListenerAdapter() {
            @Override
            public void onStart() {
                refreshView();
            }

            @Override
            public void onStop() {
                refreshView();
            }

            @Override
            public void onCancel() {
                refreshView();
            }

            @Override
            public void onSuccess() {
                refreshView();
            }

            @Override
            public void onWait() {
                refreshView();
            }

            @Override
            public void onProgress(long totalSize, long currentSize) {
                refreshView();
            }

            @Override
            public void onFailed() {
                refreshView();
            }
        });
        switch (info.getDownloadStatus()) {
            case DownloadStatus.STATUS_SUC:
                tv_selectDownload_state.setText("已下载");
                break;
            case DownloadStatus.STATUS_FAILED:
                tv_selectDownload_state.setText("下载失败");
                break;
            case DownloadStatus.STATUS_DOWNLOADING:
                tv_selectDownload_state.setText("下载中 " + StringUtils.getScale(info.getDownloadSize(), info.getFileSize()));
                break;
            case DownloadStatus.STATUS_WAIT:
                tv_selectDownload_state.setText("等待中");
                break;
            default:
                tv_selectDownload_state.setText("已暂停");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final DownloadManagerNew managerNew = DownloadManagerNew.getDownloadMananger(MyApplication.getContext());
        // Captured in a final local so the background runnable uses the video bound at tap time.
        final LessonChapter.ChapterData.VideoInfo.Video video = tData;
        if (video == null) {
            return;
        }
        SQLDownLoadInfo old = managerNew.getDownloadInfo(video.videoId);
        // A cancelled task may be added again; any other existing status blocks a second task.
        if (old != null && old.getDownloadStatus() != DownloadStatus.STATUS_CANCEL) {
            CustomToast.showToast("该视频已在下载列表中");
            return;
        }
        // The card must be usable and have room; either failing stops the tap.
        if (!(SDCardUtils.isSdcardValid() && SDCardUtils.sdCardCanDownload())) {
            CustomToast.showToast("您的sd卡剩余空间不足，无法下载！");
            return;
        }
        if (!NetUtils.checkWifiState(MyApplication.getContext())) {
            CustomToast.showToast("您当前处于移动网络或未联网的状态下，无法下载!!");
            return;
        }
        // isSubscribed equal to 1 marks a bought video; a free course skips this check.
        if (video.isSubscribed != 1 && !isFree) {
            CustomToast.showToast("您还没有购买这个课程，请购买后下载");
            return;
        }
        // Lesson id, MP4 address and video id must all be present, as they become the task's
        // lesson, URL and key.
        if (TextUtils.isEmpty(video.lessonId) || TextUtils.isEmpty(video.videoAdressMp4Bq) || TextUtils.isEmpty(video.videoId)) {
            CustomToast.showToast("该视频不支持下载！");
            return;
        }
        // A 1-based row number for the file name, e.g. the row at position 2 saves as 3_ followed
        // by the video name and .mp4.
        final int index = position + 1;
        // Database writes and folder creation run off the main thread.
        ThreadMananger.getThreadProxyPool().execute(new Runnable() {
            @Override
            public void run() {
                // Empty when no user is cached; then the course isn't recorded, though the task is
                // still added with an empty user id.
                String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id", "");
                // Checked first because the lessons table has no unique key and would store the
                // course twice.
                if (!TextUtils.isEmpty(userId) && lessonInfo != null && !managerNew.checkExistInLessonDb(userId, lessonInfo.courseId)) {
                    managerNew.insertLesson(lessonInfo);
                }
                SQLDownLoadInfo downLoadInfo = new SQLDownLoadInfo();
                downLoadInfo.setDownloadStatus(DownloadStatus.STATUS_WAIT);
                downLoadInfo.setFileName(index + "_" + video.videoName + ".mp4");
                // Creates the video's folder if needed and returns the full path of the file
                // inside it.
                downLoadInfo.setFilePath(FileHelper.genFilePathByVideoId(video.videoId, downLoadInfo.getFileName()));
                downLoadInfo.setUrl(video.videoAdressMp4Bq);
                downLoadInfo.setLessonID(video.lessonId);
                downLoadInfo.setLessonName(video.lessonName);
                // The video id becomes the task id, which keeps one task row per video.
                downLoadInfo.setTaskID(video.videoId);
                downLoadInfo.setUserID(userId);
                downLoadInfo.setCreateTime(System.currentTimeMillis());
                managerNew.addDownloadTask(downLoadInfo);
                // refreshView touches views, so it is posted to the main looper instead of running
                // on the pool thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
            }
        });
    }
}
