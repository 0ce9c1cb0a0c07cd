/*
 * Loads a lesson's chapters from the server, shows them as an expanded list, and tracks the
 * current video as a group index, a child index and currentPlayingVideo. These three fields,
 * shared by every method, decide what play() highlights and passes to the host activity's
 * startPlayRtmp. onCreateView requests the list. On success, the adapter is built and
 * getPlayProgress runs on a worker thread; it posts back to the main looper, which hands the saved
 * progress to the adapter and calls checkStartPlay to choose the first video. After that, child
 * taps and aotoNext move the position, and refreshNextVideoIndex walks forward through the groups.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lorratix.app.R;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.LessonChapter;
import com.lorratix.app.cache.playercache.PlayProgressInfo;
import com.lorratix.app.cache.playercache.PlayerCacheManager;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.ChapterListAdapter;
import com.lorratix.baselib.utils.ThreadMananger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 课程目录
 */
@SuppressLint("ValidFragment") public class VideoListFragment extends Fragment {
    /**
     * Parsed server response; null until the first successful request. Navigation and start
     * methods dereference it, so they run only after getLessonVideoInfo has succeeded.
     */
    private LessonChapter lessonChapter;
    private String lessonId;
    private String lessonName;
    private ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videoInfos;
    private ChapterListAdapter chapterListAdapter;
    /**
     * Group index into result.videoList; playVideoIndex is the child index inside that group.
     * Setting playVideoIndex to -1 makes the next advance land on child 0.
     */
    private int playListIndex = 0;
    private int playVideoIndex = 0;
    private View view;
    private ExpandableListView elv_videoList_list;
    /**
     * Progress entries for this lesson and user, replaced on the worker thread in getPlayProgress
     * before being handed to the adapter on the main thread.
     */
    private Map<String, PlayProgressInfo> progressInfoMap = new HashMap<>();
    private LessonVideoActivity activity;
    /**
     * Null means there is nothing to play; play() then shows a "no more videos" toast instead of
     * starting playback.
     */
    private LessonChapter.ChapterData.VideoInfo.Video currentPlayingVideo = null;

    public VideoListFragment() {
    }

    /**
     * activity, lessonId and lessonName are stored for the request, the pay checks and playback;
     * lessonId is posted as courseId.
     */
    public VideoListFragment(LessonVideoActivity activity, String lessonId, String lessonName, DownLoadManager downLoadManager) {
        this.activity = activity;
        this.lessonId = lessonId;
        this.lessonName = lessonName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_list, container, false);
        initView();
        // Type 0 is the first load: it builds the adapter and leads to automatic playback. Any
        // other type only refreshes an existing adapter.
        getLessonVideoInfo(0);
        return view;
    }

    private void initView() {
        elv_videoList_list = (ExpandableListView) view.findViewById(R.id.elv_videoList_list);
    }

    public LessonChapter getLessonChapter() {
        return lessonChapter;
    }

    /**
     * With a seekBean, jumps to that video's position and plays it. With null, advances one step
     * through refreshNextVideoIndex and plays whatever is found, or shows the end toast.
     */
    public void aotoNext(LessonChapter.ChapterData.VideoInfo.Video seekBean) {
        if (seekBean != null) {
            currentPlayingVideo = seekBean;
            // getPlayListIndex returns exactly one entry, so the loop leaves its key as the group
            // index. If the video is not in the list, the position falls back to group 0, child 0.
            Map<Integer, Integer> map = getPlayListIndex(seekBean);
            Set<Integer> keys = map.keySet();
            Iterator<Integer> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                playListIndex = key;
            }
            playVideoIndex = map.get(playListIndex);
            chapterListAdapter.changeSelected(playListIndex, playVideoIndex);
            play();
        } else {
            refreshNextVideoIndex();
            play();
        }
    }

    /**
     * Advances within the current group when a next child exists. While the activity reports
     * needPay, the group advances only if its videoTypeId equals the fixed value compared here;
     * otherwise currentPlayingVideo is cleared. If the activity is missing or finishing, the
     * position is left as it was.
     */
    private void refreshNextVideoIndex() {
        if (lessonChapter.result.videoList != null && lessonChapter.result.videoList.size() > 0) {
            if (lessonChapter.result.videoList.size() > playListIndex) {
                LessonChapter.ChapterData.VideoInfo videoInfo = lessonChapter.result.videoList.get(playListIndex);
                if (videoInfo != null) {
                    ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videos = videoInfo.videos;
                    if (videos != null) {
                        if (videos.size() > playVideoIndex + 1) {
                            if (activity != null && !activity.isFinishing()) {
                                if (activity.needPay()) {
                                    if (!TextUtils.isEmpty(videoInfo.videoTypeId) && videoInfo.videoTypeId.equals("201703131201518576196927")) {
                                        playVideoIndex++;
                                        currentPlayingVideo = videos.get(playVideoIndex);
                                    } else {
                                        currentPlayingVideo = null;
                                    }
                                } else {
                                    playVideoIndex++;
                                    currentPlayingVideo = videos.get(playVideoIndex);
                                }
                            }
                        } else {
                            if (lessonChapter.result.videoList.size() >= playListIndex + 1) {
                                // Moving to the next group with child -1 makes the recursive call
                                // step to child 0. For example, at (0,2) in a 3-video group: 3 > 3
                                // fails, so the position becomes (1,-1) and the recursion yields
                                // (1,0). Past the last group, the size check above fails and
                                // playEnd runs.
                                playListIndex++;
                                playVideoIndex = -1;
                                refreshNextVideoIndex();
                            } else {
                                playEnd();
                            }
                        }
                    } else {
                        playEnd();
                    }
                } else {
                    playEnd();
                }
            } else {
                playEnd();
            }
        } else {
            playEnd();
        }
    }

    /**
     * Resets to the first position and clears the current video, so a following play() shows the
     * "no more videos" toast.
     */
    public void playEnd() {
        playVideoIndex = 0;
        playListIndex = 0;
        currentPlayingVideo = null;
    }

    private void playFirstVideo() {
        playVideoIndex = 0;
        playListIndex = 0;
        currentPlayingVideo = lessonChapter.result.videoList.get(0).videos.get(0);
    }

    /**
     * Requires chapterListAdapter to exist whenever a video is set. The row is highlighted before
     * the activity starts the stream.
     */
    private void play() {
        if (currentPlayingVideo != null) {
            chapterListAdapter.changeSelected(playListIndex, playVideoIndex);
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((LessonVideoActivity) getActivity()).startPlayRtmp(currentPlayingVideo);
            }
        } else {
            CustomToast.showToast("没有更多视频了");
        }
    }

    /**
     * Linear search by videoId; the first match wins and is returned as {group: child}. No data or
     * no match returns {0: 0}.
     */
    private Map<Integer, Integer> getPlayListIndex(LessonChapter.ChapterData.VideoInfo.Video seekBean) {
        Map<Integer, Integer> map = new HashMap<>();
        if (lessonChapter != null && lessonChapter.result != null && lessonChapter.result.videoList != null) {
            ArrayList<LessonChapter.ChapterData.VideoInfo> videoList = lessonChapter.result.videoList;
            for (LessonChapter.ChapterData.VideoInfo videoInfo : videoList) {
                ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videos = videoInfo.videos;
                if (videos != null && videos.size() > 0) {
                    for (LessonChapter.ChapterData.VideoInfo.Video video : videos) {
                        if (video.videoId.equals(seekBean.videoId)) {
                            map.put(videoList.indexOf(videoInfo), videos.indexOf(video));
                            return map;
                        }
                    }
                }
            }
        }
        map.put(0, 0);
        return map;
    }

    /**
     * 获取课程视频信息
     */
    public void getLessonVideoInfo(final int type) {
        // The request body carries only courseId, which comes from lessonId.
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", lessonId);
        new OkHttpUtils(activity).post(
                "getLessonVideoInfo",
                "http://i2.lessons.example/api/bskgk/course/videos",
                map,
                true,
                null,
                new OkHttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            lessonChapter = MyApplication.gson.fromJson(result, LessonChapter.class);
                            // isSuc requires at least one video in the first group; a failed check
                            // leaves any earlier adapter and list untouched.
                            if (isSuc(lessonChapter)) {
                                if (type == 0) {
                                    // The adapter is created before the progress task is queued,
                                    // because that task's main-thread callback calls
                                    // setProgressMap on it and then may call play().
                                    chapterListAdapter = new ChapterListAdapter(getActivity(), lessonChapter.result.videoList);
                                    ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            getPlayProgress();
                                        }
                                    });
                                    elv_videoList_list.setAdapter(chapterListAdapter);
                                    if (lessonChapter.result.videoList != null && lessonChapter.result.videoList.size() > 0) {
                                        // Every chapter group is expanded after the adapter is
                                        // set.
                                        for (int i = 0; i < chapterListAdapter.getGroupCount(); i++) {
                                            elv_videoList_list.expandGroup(i);
                                        }
                                    }
                                    elv_videoList_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                        @Override
                                        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                                            // A tap moves the position to the tapped child before
                                            // the network check. Playback starts on Wi-Fi, or off
                                            // Wi-Fi when the stored "4G_State" flag is false (its
                                            // default); a true flag off Wi-Fi only shows a toast.
                                            // Returning false leaves the click to the list's
                                            // default handling.
                                            videoInfos = lessonChapter.result.videoList.get(groupPosition).videos;
                                            chapterListAdapter.changeSelected(groupPosition, childPosition);
                                            playListIndex = groupPosition;
                                            playVideoIndex = childPosition;
                                            currentPlayingVideo = videoInfos.get(childPosition);

                                            if (NetUtils.checkWifiState(getContext())) {
                                                play();
                                            } else if (!CacheUtils.getBoolean(getContext(), "4G_State", false)) {
                                                play();
                                            } else {
                                                Toast.makeText(getContext(), "您现在处于流量状态下，无法播放视频！您可以从设置里打开流量播放开关。", Toast.LENGTH_SHORT).show();
                                            }
                                            return false;
                                        }
                                    });
                                } else {
                                    // Reuses the adapter built by a type 0 load, so a type 0 call
                                    // must have succeeded first.
                                    chapterListAdapter.reFresh(lessonChapter.result.videoList);
                                }
                            }
                        } else {
                            CustomToast.showToast("没有课程列表");
                        }
                    }
                }
        );
    }

    /**
     * True only when the response has a non-empty videoList whose first group is non-null and
     * holds at least one video; the start and navigation code relies on this for the first group's
     * first video.
     */
    private boolean isSuc(LessonChapter lessonChapter) {
        return lessonChapter != null && lessonChapter.result != null && lessonChapter.result.videoList != null
                && lessonChapter.result.videoList.size() > 0 && lessonChapter.result.videoList.get(0) != null
                && lessonChapter.result.videoList.get(0).videos != null && lessonChapter.result.videoList.get(0).videos.size() > 0;
    }

    /**
     * Live only if the video is non-null, has a non-empty liveUrl and channelId, and has isLive
     * equal to 1.
     */
    private boolean isLive(LessonChapter.ChapterData.VideoInfo.Video video) {
        if (video != null && !TextUtils.isEmpty(video.liveUrl) && video.isLive == 1 && !TextUtils.isEmpty(video.channelId)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the first video after the progress load, in this order: if the activity needs
     * payment, try the free lesson; else play the first video if it is live; else jump to the
     * activity's seek bean; else start the first video unless the "4G_State" flag is true and
     * Wi-Fi is off.
     */
    private void checkStartPlay() {
        if (activity != null && !activity.isFinishing()) {
            LessonChapter.ChapterData.VideoInfo.Video seekBean = activity.getSeekBean();
            if (activity.needPay()) {
                tryPlayFreeLesson();
            } else {
                LessonChapter.ChapterData.VideoInfo.Video firstVideo = lessonChapter.result.videoList.get(0).videos.get(0);
                if (isLive(firstVideo)) {
                    playListIndex = 0;
                    playVideoIndex = 0;
                    currentPlayingVideo = firstVideo;
                    play();
                } else {
                    if (seekBean != null) {
                        Map<Integer, Integer> map = getPlayListIndex(seekBean);
                        Set<Integer> keys = map.keySet();
                        Iterator<Integer> iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            Integer key = iterator.next();
                            playListIndex = key;
                        }
                        playVideoIndex = map.get(playListIndex);
                        chapterListAdapter.changeSelected(playListIndex, playVideoIndex);
                        currentPlayingVideo = seekBean;
                        play();
                    } else if (!((LessonVideoActivity) getActivity()).needPay()) {
                        // A true "4G_State" flag without Wi-Fi blocks automatic playback and only
                        // shows a toast.
                        if (CacheUtils.getBoolean(getContext(), "4G_State", false) && !NetUtils.checkWifiState(null)) {
                            CustomToast.showToast("您现在处于流量状态下，无法播放视频！您可以从设置里打开流量播放开关。");
                        } else {
                            playListIndex = 0;
                            playVideoIndex = 0;
                            currentPlayingVideo = lessonChapter.result.videoList.get(0).videos.get(0);
                            play();
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays only when the first group's videoTypeId equals the fixed value. Setting (0,-1) makes
     * aotoNext(null) advance to (0,0), so the first video of that group is played.
     */
    private void tryPlayFreeLesson() {
        ArrayList<LessonChapter.ChapterData.VideoInfo> videoList = lessonChapter.result.videoList;
        if (videoList != null && videoList.size() > 0) {
            LessonChapter.ChapterData.VideoInfo videoInfo = videoList.get(0);
            if (videoInfo != null) {
                if (!TextUtils.isEmpty(videoInfo.videoTypeId) && videoInfo.videoTypeId.equals("201703131201518576196927")) {
                    playVideoIndex = -1;
                    playListIndex = 0;
                    aotoNext(null);
                }
            }
        }
    }

    /**
     * Redraws the list so changed progress is shown; this does nothing before the adapter exists.
     */
    public void notifyProgress() {
        if (chapterListAdapter != null) {
            chapterListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on a worker thread. Progress is keyed by lessonId and the stored "User_Id"; the adapter
     * is updated and play starts through the main looper.
     */
    public void getPlayProgress() {
        // The handler is bound to the main looper, so adapter updates and checkStartPlay run on
        // the UI thread even though this method runs on a worker thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable startPlay = new Runnable() {
            @Override
            public void run() {
                checkStartPlay();
            }
        };
        if (!TextUtils.isEmpty(lessonId)) {
            // The user id defaults to an empty string when none is stored; a null result skips the
            // progress map but still posts checkStartPlay.
            progressInfoMap = PlayerCacheManager.getManager(MyApplication.getContext()).getProgressInfoByLessonId(lessonId, CacheUtils.getString(MyApplication.getContext(), "User_Id", ""));
            if (progressInfoMap != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is already set, because it was created before this task was
                        // queued.
                        chapterListAdapter.setProgressMap(progressInfoMap);
                        checkStartPlay();
                    }
                });
            } else {
                mainHandler.post(startPlay);
            }
        } else {
            mainHandler.post(startPlay);
        }
    }
}
