/*
 * Shows a lesson's videos in a list where the user can queue them all for download, cancel them
 * all, or close the screen. The caller must pass the videos and lesson through setData and
 * setIsFree before the view is created, because onViewCreated runs initViews, then initWidget,
 * which needs that data and pops the fragment when it is missing, then initListener. Bulk download
 * and bulk cancel do their database and download-manager work on a pool thread. They then return
 * to the main looper to refresh the adapter or show toasts. The shared DownloadManagerNew instance
 * is fetched in initViews, and its listeners keyed by the SelectDownloadHolder class name are
 * removed in onDestroy.
 */
package com.lorratix.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.adapter.SelectDownloadAdapter;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.bean.LessonChapter;
import com.lorratix.app.bean.TeacherInfo;
import com.lorratix.app.download.utils.dbcontrol.FileHelper;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.AddTaskListCallBack;
import com.lorratix.app.holder.SelectDownloadHolder;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.SDCardUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.base.BaseFragment;
import com.lorratix.baselib.utils.ThreadMananger;

import java.util.ArrayList;
import java.util.List;

public class DownloadLessonVideoFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mDownloadContent;
    /**
     * Videos to list; set through setData and read by the adapter, downloadAll and cancelAll. Null
     * or empty makes initWidget close the fragment.
     */
    private List<LessonChapter.ChapterData.VideoInfo.Video> mVideoData;
    private SelectDownloadAdapter mAdapter;
    private TextView mBtnDownloadAll;
    private RelativeLayout mBtnFinish;
    private DownloadManagerNew managerNew;
    private FrameLayout mClickIntercept;
    /**
     * When true, the subscription checks in downloadAll are skipped and the adapter is told the
     * lesson is free.
     */
    private boolean isFree=false;

    /**
     * Bulk action rows; ll_download_all triggers the same downloadAll as mBtnDownloadAll.
     */
    private LinearLayout ll_cancel_all,ll_download_all;

    /**
     * Must be called before the view is created, since initSuccView hands this value to the
     * adapter only once.
     */
    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    public View getRootView() {
        mRootView = ViewUtils.inflate(R.layout.fragment_lesson_video_download);
        return mRootView;
    }
    /**
     * Course the videos belong to; supplies courseId for the lesson record written in downloadAll
     * and deleted in cancelAll. When null, those lesson-level steps are skipped and only per-video
     * work is done.
     */
    private Lesson2.LessonData2.LessonInfo lessonInfo;
    public DownloadLessonVideoFragment() {

    }
    /**
     * Order matters: views must be found before initWidget binds the adapter, and listeners are
     * attached last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
        initWidget();
        initListener();
    }
    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up in the bulk download and cancel loops.
     */
    public void setData(List<LessonChapter.ChapterData.VideoInfo.Video> mData,Lesson2.LessonData2.LessonInfo info) {
        lessonInfo=info;
        this.mVideoData = mData;

    }

    @Override
    public void initViews() {
        super.initViews();
        // Shared download manager used by both bulk actions and by onDestroy.
        managerNew=DownloadManagerNew.getDownloadMananger(MyApplication.getContext());
        mDownloadContent = (RecyclerView) mRootView.findViewById(R.id.rcv_download_content);
        mBtnDownloadAll = (TextView) mRootView.findViewById(R.id.tv_download_all);
        ll_cancel_all= (LinearLayout) mRootView.findViewById(R.id.ll_cancel_all);
        ll_download_all= (LinearLayout) mRootView.findViewById(R.id.ll_download_all);
        mBtnFinish = (RelativeLayout) mRootView.findViewById(R.id.tv_finish);
        mClickIntercept = (FrameLayout) mRootView.findViewById(R.id.fl_click_intercept);
    }

    @Override
    public void initListener() {
        super.initListener();
        mBtnFinish.setOnClickListener(this);
        mBtnDownloadAll.setOnClickListener(this);
        mClickIntercept.setOnClickListener(this);
        ll_download_all.setOnClickListener(this);
        ll_cancel_all.setOnClickListener(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Without data the user sees an error toast and the fragment removes itself from the back
        // stack instead of showing an empty list.
        if (mVideoData!=null&&mVideoData.size()>0){
            initSuccView();
        }else {
            CustomToast.showToast("数据出错啦！");
            getFragmentManager().popBackStack();
        }


    }

    /**
     * Builds the adapter with the videos, the free flag and the lesson, then attaches it with a
     * vertical linear layout manager. The repeated size check keeps it harmless if called on its
     * own.
     */
    private void initSuccView() {
        if (mVideoData != null && mVideoData.size() > 0) {
            mAdapter = new SelectDownloadAdapter(getActivity());
            mAdapter.setData(mVideoData);
            mAdapter.setIsFree(isFree);
            mAdapter.setLessonInfo(lessonInfo);
            mDownloadContent.setLayoutManager(new LinearLayoutManager(getActivity()));
            mDownloadContent.setAdapter(mAdapter);
            mDownloadContent.setItemAnimator(new DefaultItemAnimator());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the download listeners registered under the SelectDownloadHolder class name, so
        // the list's holders stop receiving callbacks once the screen is destroyed.
        DownloadManagerNew.getDownloadMananger(MyApplication.getContext()).removeDownloadsListener4All(SelectDownloadHolder.class.getSimpleName());
    }


    @Override
    public void onClick(View v) {
        // Both download-all views lead to the same action. The click-intercept view has a listener
        // but no case, so its clicks do nothing here.
        switch (v.getId()){
            case R.id.ll_download_all:
                downloadAll();
                break;
            case R.id.tv_download_all:
                //全部下载
                downloadAll();
                break;
            case R.id.ll_cancel_all:
                //全部取消
                cancelAll();
                break;
            case R.id.tv_finish:
                //完成
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Does nothing for an empty list. Otherwise, on a pool thread, it deletes the user's lesson
     * record for this course when lessonInfo is set, then deletes each video's download entry that
     * exists. Finally it posts a refresh so the adapter redraws from the manager's new state.
     */
    private void cancelAll() {
        if (mVideoData != null && mVideoData.size() > 0) {
            ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                @Override
                public void run() {
                    if(lessonInfo!=null){
                        managerNew.deleteDownloadLesson(CacheUtils.getString(MyApplication.getContext(), "User_Id",""), lessonInfo.courseId);
                    }
                    for (LessonChapter.ChapterData.VideoInfo.Video video : mVideoData) {
                        SQLDownLoadInfo info = managerNew.getDownloadInfo(video.videoId);
                        if(info!=null){
                            managerNew.deleteDownloadInfo(info);
                        }
                    }
                    // Adapter notifications must happen on the main thread, hence the post to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks run in order: storage, Wi-Fi, non-empty data, then subscription of the first video or
     * the free flag. Each failure shows its own toast, except an empty list, which returns
     * silently. Once all pass, a pool thread records the lesson once per user and course, builds
     * one SQLDownLoadInfo per downloadable video, and hands the batch to the manager.
     */
    private void downloadAll() {
        if(SDCardUtils.isSdcardValid()&&SDCardUtils.sdCardCanDownload()){
            if(NetUtils.checkWifiState(MyApplication.getContext())){
                if (mVideoData != null && mVideoData.size() > 0) {
                    // Only the first video is checked here as a quick gate; every video is checked
                    // again inside the loop below.
                    if (mVideoData.get(0).isSubscribed == 1 || isFree) {
                        final List<SQLDownLoadInfo> downLoadInfos = new ArrayList<>();
                        ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id","");

                                // The lesson row is written only for a user id that is non-empty
                                // with a known lesson, and only when checkExistInLessonDb finds
                                // none, so repeated taps do not insert it twice.
                                if(!TextUtils.isEmpty(userId)&&lessonInfo!=null){
                                    boolean hasIn=managerNew.checkExistInLessonDb(userId, lessonInfo.courseId);
                                    if(!hasIn){
                                        DownloadLessonInfo info=new DownloadLessonInfo();
                                        info.setAverageScore((int) lessonInfo.averageScore);
                                        info.setCourseCover(lessonInfo.courseCover);
                                        info.setCourseId(lessonInfo.courseId);
                                        info.setCreateTime(System.currentTimeMillis());
                                        info.setEvaluateNum(lessonInfo.evaluateNum);
                                        info.setLessonName(lessonInfo.courseName);
                                        if(lessonInfo.teacherInfo!=null&&lessonInfo.teacherInfo.size()>0){
                                            TeacherInfo teacherInfo = lessonInfo.teacherInfo.get(0);
                                            info.setTeacherId(teacherInfo.teacherId);
                                            info.setTeacherPic(teacherInfo.teacherPic);
                                            info.setTeacherName(teacherInfo.teacherName);
                                        }
                                        info.setUserId(userId);
                                        managerNew.insertLesson(lessonInfo);
                                    }
                                }
                                for (LessonChapter.ChapterData.VideoInfo.Video video : mVideoData) {
                                    // A single unsubscribed video on a paid lesson aborts the
                                    // whole batch. The return leaves run before
                                    // addDownloadTaskList, so nothing is queued.
                                    if (video.isSubscribed != 1&&!isFree) {
                                        showToast("您还没有购买这个课程，请购买后下载");
                                        return;
                                    }
                                    // Videos missing a lesson id, MP4 address or video id are
                                    // skipped with a toast while the rest are still queued.
                                    if(!cantDownload( video)){
                                        SQLDownLoadInfo downLoadInfo = new SQLDownLoadInfo();
                                        downLoadInfo.setDownloadStatus(1005);
                                        // File names carry the 1-based position in the list; for
                                        // example, the third video named Intro becomes
                                        // 3_Intro.mp4.
                                        downLoadInfo.setFileName((mVideoData.indexOf(video) + 1) + "_" + video.videoName + ".mp4");
                                        downLoadInfo.setFilePath(FileHelper.genFilePathByVideoId(video.videoId, downLoadInfo.getFileName()));
                                        downLoadInfo.setUrl(video.videoAdressMp4Bq);
                                        downLoadInfo.setLessonID(video.lessonId);
                                        downLoadInfo.setLessonName(video.lessonName);
                                        // The video id doubles as the task id, the same key
                                        // getDownloadInfo is queried with in cancelAll.
                                        downLoadInfo.setTaskID(video.videoId);
                                        downLoadInfo.setUserID(CacheUtils.getString(MyApplication.getContext(), "User_Id", ""));
                                        downLoadInfo.setCreateTime(System.currentTimeMillis());
                                        downLoadInfos.add(downLoadInfo);
                                        // A 10 ms pause after each entry spreads out the
                                        // createTime values of successive tasks.
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        showToast("该视频不支持下载！");
                                    }
                                }
                                // The batch is handed over in one call and may be empty if every
                                // video was skipped; the callback refreshes the adapter once the
                                // tasks are added.
                                managerNew.addDownloadTaskList(downLoadInfos,new AddTaskListCallBack() {
                                    @Override
                                    public void onAddFinish() {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });




                            }
                        });
                    } else {
                        CustomToast.showToast("您还没有购买这个课程，请购买后下载");
                    }
                }
            } else {
                CustomToast.showToast("您当前处于移动网络或未联网的状态下，无法下载!!");
            }
        }else {
            CustomToast.showToast("您的sd卡剩余空间不足，无法下载！");
        }

    }

    /**
     * Lets the pool-thread code in downloadAll show toasts by posting to the main looper; null or
     * empty messages are ignored. The copy into a final local is what lets the anonymous Runnable
     * capture the message.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            final String s = message;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showToast(s);

                }
            });
        }
    }


    /**
     * Returns true when any of lessonId, the MP4 address or videoId is empty, meaning the video
     * cannot be downloaded; a null video yields false.
     */
    private boolean cantDownload(LessonChapter.ChapterData.VideoInfo.Video downloadBean) {
        boolean b = false;
        if (downloadBean != null) {
            if(TextUtils.isEmpty(downloadBean.lessonId)||TextUtils.isEmpty(downloadBean.videoAdressMp4Bq)||TextUtils.isEmpty(downloadBean.videoId)){
                b=true;
            }

        }
        return b;
    }
}
