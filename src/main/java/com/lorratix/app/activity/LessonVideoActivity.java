/*
 * Plays one course's videos, recorded MP4 or live FLV/RTMP, in a player area that switches between
 * a portrait mini layout and a landscape full-screen layout, above a tab pager and a download
 * panel. onCreate only starts getLessonInfo; its response builds the views, the pager, the gesture
 * listeners and the control bars, then sets isDataInited, so most view fields stay null until
 * then. startPlayRtmp is the public way to start a video; player events then drive the progress
 * labels, local and server progress saving, a 180-second paid preview limit and the end-of-video
 * rating bar. Lifecycle callbacks, gestures and player events coordinate through the shared
 * AtomicBoolean flags.
 */
package com.lorratix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.UMShareAPI;
import com.lorratix.app.R;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.bean.LessonChapter;
import com.lorratix.app.bean.LiveStatus;
import com.lorratix.app.cache.playercache.PlayProgressInfo;
import com.lorratix.app.cache.playercache.PlayerCacheManager;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.fragments.DownloadLessonVideoFragment;
import com.lorratix.app.fragments.VideoChatFragment;
import com.lorratix.app.fragments.VideoCommentFragment;
import com.lorratix.app.fragments.VideoIntroductionFragment;
import com.lorratix.app.fragments.VideoListFragment;
import com.lorratix.app.manager.MyFragmentManager;
import com.lorratix.app.utils.BrightnessUtils;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CanResetTimer;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.NoScrollViewPager;
import com.lorratix.app.views.ScaleGestureLayout;
import com.lorratix.app.views.StartView;
import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;
import com.lorratix.app.window.SharePopwindow;
import com.lorratix.baselib.base.BaseActivity;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.utils.ThreadMananger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A single onClick switch dispatches every button and layer that registers this activity as its
 * listener, using the view id.
 */
public class LessonVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once; registerNetReceiver compares it with 24 to decide whether to register the
     * connectivity receiver.
     */
    private static final int SYSTEM_VERSION = Build.VERSION.SDK_INT;
    private int mPlayType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
    private TXCloudVideoView txc_lessonVideo;
    private InterNetBroadCastReceiver mReceiver;
    /**
     * Created in initView once the course detail arrives, and set to null by destroyPlayer, so
     * code that can run outside that window checks it for null first.
     */
    public TXLivePlayer mLivePlayer = null;
    private Button btn_lessonVideo_play;
    private ImageView iv_lessonVideo_loading;
    private TextView tv_lessonVideo_playTime;
    private TextView tv_lessonVideo_videoTime;
    private SeekBar pb_lessonVideo_progress;
    private boolean isLand = false;
    private ImageView btn_lessonVideo_play_full;
    private TextView tv_lessonVideo_playTime_full;
    private TextView tv_lessonVideo_videoTime_full;
    private SeekBar pb_lessonVideo_progress_full;
    private LinearLayout ll_star_full;
    private StartView star_full;
    private Lesson2 lessonInfo;
    private String imageUrl;
    private LessonChapter.ChapterData.VideoInfo.Video currentPlayVideo;
    private String needSeekVideoId = "";
    private DownLoadManager manager;
    public String videoId;
    public boolean playState = false;
    /**
     * True while the user drags a seek bar or slides horizontally on the player; progress events
     * leave the bars and labels alone meanwhile, so the drag is not overwritten.
     */
    private boolean mStartSeek = false;
    /**
     * Time of the last progress-driven UI refresh or of the last seek-bar release; progress events
     * arriving within 500 ms of it skip the UI update.
     */
    private long mTrackingTouchTS = 0;
    /**
     * Gate for changePlaybarLayoutStatus; it is set on PLAY_BEGIN and cleared while no video is
     * playing, so taps cannot show the controls before playback starts.
     */
    private AtomicBoolean canShowPlayBar = new AtomicBoolean(false);
    /**
     * True when the current pause came from a tap; onResume, onPause and scrolling then leave the
     * player as it is, so a user pause survives going to the background.
     */
    private AtomicBoolean isPauseFromUser = new AtomicBoolean(false);
    /**
     * Whether the player is currently paused; pausePlayer reads it to decide between pause and
     * resume.
     */
    private AtomicBoolean isPlayerPause = new AtomicBoolean(false);
    /**
     * Set by play once startPlay is issued and cleared by stopPlayRtmp and resetPlayerStatus;
     * pause, resume and seek gestures act only while it is true.
     */
    private AtomicBoolean isPlayerStart = new AtomicBoolean(false);
    /**
     * Set after the course detail has built the views; onConfigurationChanged, changePlayerSize
     * and changePlayerBarRootViewStatus do nothing until then because their views would be null.
     */
    private AtomicBoolean isDataInited = new AtomicBoolean(false);
    /**
     * Whether the black overlay is showing; while true, gestures are ignored and lifecycle pause
     * and resume do not touch the player.
     */
    private AtomicBoolean showBlackView = new AtomicBoolean(false);
    /**
     * Set only on the first PLAY_BEGIN and never cleared, so restoring the last watched position
     * through seekFirstPlay happens once per activity instance.
     */
    private AtomicBoolean isSeeked = new AtomicBoolean(false);
    /**
     * True while the rating bar is on screen; the delayed tasks posted by showStarBar re-check it
     * so rating early cancels them.
     */
    private AtomicBoolean isStarbarShow = new AtomicBoolean(false);
    private AtomicBoolean isResumed = new AtomicBoolean(false);
    /**
     * False while a slide animation of the content runs, so scrollToTop and scrollToBottom cannot
     * start a second animation mid-way.
     */
    private AtomicBoolean canStartAnimation=new AtomicBoolean(true);
    /**
     * is4gUserStart marks that the user resumed after a pause caused by the mobile network check;
     * is4gPause marks that such a pause happened. play clears both.
     */
    private AtomicBoolean is4gUserStart = new AtomicBoolean(false);
    private AtomicBoolean is4gPause = new AtomicBoolean(false);
    /**
     * True while a live-status request is in flight; playLive refuses a second request and
     * handleLiveRequestSuc ignores a response once it is cleared.
     */
    private AtomicBoolean isLiveRequest = new AtomicBoolean(false);
    /**
     * isActivityPause and isActivityDestroy let a PLAY_BEGIN that arrives late (after onPause or
     * teardown) pause or destroy the player instead of playing on.
     */
    private AtomicBoolean isActivityPause = new AtomicBoolean(false);
    private AtomicBoolean isActivityDestroy = new AtomicBoolean(false);
    /**
     * Created on the main thread with the activity, so posted tasks run there; only showStarBar
     * posts to it, and hideStarbar and onDestroy clear all its callbacks.
     */
    private Handler handler = new Handler();
    private ImageView btn_pause_mini;
    private Button btn_center_pause_full;
    private FrameLayout fl_black_full;
    private FrameLayout fl_black_mini;
    private ScaleGestureLayout fl_player_bar_full;
    private ScaleGestureLayout fl_player_bar_mini;
    /**
     * Position and length in seconds from the latest progress event; changeProgress,
     * updatePreProgress and cachePlayProgress read them.
     */
    private int progress = 0;
    private int totalTime = 0;
    /**
     * Read once when the activity is constructed, so changing the stored setting while this screen
     * is open has no effect on the progress-event check.
     */
    boolean fourgstate = CacheUtils.getBoolean(MyApplication.getContext(), "4G_State", false);
    private LinearLayout rl_lessonVideo_control_full;
    private LinearLayout rl_lessonVideo_control_mini;
    private RelativeLayout rl_videoIntroduction_buy;
    private TextView tv_videoIntroduction_y;
    private TextView tv_videoIntroduction_price;
    private TextView tv_videoIntroduction_buy;
    private RelativeLayout rl_lessonVideo_title_full;
    /**
     * 16:9 height of the portrait player from the screen width; the integer division happens
     * first, so a 1080 px width gives 1080/16 = 67, then 67*9 = 603.
     */
    private int playerHeight = CommonUtil.getScreenWidth(MyApplication.getContext())/16*9;
    private LinearLayout ll_lessonVideo_star;
    public RelativeLayout rv_download_manager;
    private String lessonDesc;
    private RelativeLayout rl_lessonVideo_share;
    private RelativeLayout rl_lessonVideo_video;
    private RelativeLayout rl_lessonVideo_title;
    private NoScrollViewPager vp_lessonVideo;
    private MagicIndicator mi_lessonVideo_tab;
    private VideoListFragment videoListFragment;
    private String lessonName;
    private StartView sv_lessonVideo_score;
    private int currentVolum;
    private int currentLight;
    private int currentColum;
    private int height;
    private int MINI_PLAYER_HEIGHT;
    /**
     * isTop is true while the content has been slid up over the player and isBottom while it is in
     * its normal place; the two are always set as a pair.
     */
    private AtomicBoolean isTop =new AtomicBoolean(false);
    private AtomicBoolean isBottom =new AtomicBoolean(true);
    private AtomicBoolean canScroll=new AtomicBoolean(false);
    private DownloadManagerNew mDownloadMananger;
    private LinearLayout ll_scroll_root;
    private VideoChatFragment videoChatFragment;
    /**
     * Four titles but only three pager pages; initViewPager rewrites index 1 for live courses
     * before initTab builds the tabs, and tapping index 3 opens the download panel instead of a
     * page.
     */
    private final String[] tabTitles = {"课程表", "问答", "简介", "下载"};
    private ImageView iv_lessonVideo_img;
    private TextView tv_center_time;

    /**
     * Single player listener; play attaches it and stopPlayRtmp and destroyPlayer detach it, so
     * events only arrive while a video is loaded.
     */
    private ITXLivePlayListener listner = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            // First frame: stop the loading animation and allow the controls to show, but pause at
            // once if the content is slid up or the activity has gone to the background.
            if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                checkIsTop();
                canShowPlayBar.set(true);
                stopLoadingAnimation();
                // The start may finish after onPause or teardown; in those cases the player is
                // paused or destroyed instead of seeking.
                if (isActivityPause.get()) {
                    stopPause();
                } else if (isActivityDestroy.get()) {
                    destroyPlayer();
                } else if (!isSeeked.get()) {
                    seekFirstPlay();
                    isSeeked.set(true);
                }
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
                // Runs before the fields below are updated, so it saves the values from the
                // previous progress event.
                cachePlayProgress();
                // With the stored setting on and no Wi-Fi, pauses on every progress event until
                // the user resumes; isPlayerPause is cleared first so pausePlayer takes its pause
                // branch, and false marks it as not a user pause.
                if (fourgstate) {
                    if (!NetUtils.checkWifiState(MyApplication.getContext())) {
                        if (!is4gUserStart.get()) {
                            is4gPause.set(true);
                            isPlayerPause.set(false);
                            pausePlayer(false);
                            CustomToast.showToast("您处于非wifi网络下！");
                        }
                    }
                }
                // The fields are refreshed before the preview check and the throttle, so saved
                // progress stays current even when the UI update is skipped.
                if (!mStartSeek) {
                    progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
                    totalTime = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
                    int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
                    int totalTime = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
                    long curTS = System.currentTimeMillis();
                    // Paid preview limit: for a priced, unsubscribed course whose video is not the
                    // free type, reaching 180 seconds shows the overlay and stops playback; at 179
                    // s it keeps playing.
                    if (progress>=180){
                        if (needPay()&&!isFreeLesson()){
                            showBlackBar(true);
                            resetPlayer();
                            return;
                        }
                    }
                    // Throttles UI updates to at most one per 500 ms and also holds them back
                    // briefly after a seek release so the bar does not jump back to the old
                    // position.
                    if (Math.abs(curTS - mTrackingTouchTS) < 500) {
                        return;
                    }
                    mTrackingTouchTS = curTS;

                    if (pb_lessonVideo_progress != null) {
                        pb_lessonVideo_progress.setProgress(progress);
                        pb_lessonVideo_progress_full.setProgress(progress);
                    }

                    if (tv_lessonVideo_playTime != null) {
                        // Seconds become mm:ss, e.g. 125 gives "02:05"; minutes are not capped, so
                        // 6000 s gives "100:00".
                        tv_lessonVideo_playTime.setText(String.format("%02d:%02d", progress / 60, progress % 60));
                        tv_lessonVideo_playTime_full.setText(String.format("%02d:%02d", progress / 60, progress % 60));
                    }

                    if (tv_lessonVideo_videoTime != null) {
                        tv_lessonVideo_videoTime.setText(String.format("%02d:%02d", totalTime / 60, totalTime % 60));
                        tv_lessonVideo_videoTime_full.setText(String.format("%02d:%02d", totalTime / 60, totalTime % 60));
                    }

                    if (pb_lessonVideo_progress != null) {
                        pb_lessonVideo_progress.setMax(totalTime);
                        pb_lessonVideo_progress_full.setMax(totalTime);
                    }
                }
            } else if (event == -2301) {
                if (currentPlayVideo != null && isLive(currentPlayVideo)) {
                    if (NetUtils.checkConnected(MyApplication.getContext())) {
                        CustomToast.showToast("当前直播未开始，或已结束！");
                        showBlackBar(true, "直播已结束！");
                    } else {
                        resetPlayer();
                        CustomToast.showToast("网络异常，播放失败！");
                    }
                } else {
                    resetPlayer();
                    CustomToast.showToast("网络异常，播放失败！");
                }
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                CustomToast.showToast("播放完成！");
                // Example: totalTime 300 and last progress 299 gives 1, so the rating bar shows;
                // progress 250 gives 50, so the next video is requested instead.
                if (totalTime-progress<=2){
                    isStarbarShow.set(true);
                    resetPlayer();
                    showStarBar(true);
                }else {
                    resetPlayer();
                    if (!needPay()) {
                        videoListFragment.aotoNext(null);
                    }
                }
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {
        }
    };
    private TextView tv_black_tip_full;
    private TextView tv_black_tip_nimi;
    private TextView tv_price_full;
    /**
     * Shared by the mini and full seek bars; moving either one updates both time labels and the
     * centre time label.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
            // Also runs for programmatic setProgress calls, so the labels follow progress events
            // and horizontal slides too.
            tv_lessonVideo_playTime.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            tv_lessonVideo_playTime_full.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            tv_center_time.setText(String.format("%02d:%02d", progress / 60, progress % 60));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mStartSeek = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the released bar value and stamps the time, so progress events within 500
            // ms do not pull the bar back before the player catches up.
            if (mLivePlayer != null) {
                mLivePlayer.seek(seekBar.getProgress());
            }
            mTrackingTouchTS = System.currentTimeMillis();
            mStartSeek = false;
        }
    };

    /**
     * Sets up the window and download manager, then requests the course detail; all view setup
     * waits for that response.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the lesson that getLessonInfo fetches, so the system
        // does not restore the saved ones (they carry no lesson).
        super.onCreate(null);
        MINI_PLAYER_HEIGHT = CommonUtil.dip2px(this, 211);
        mDownloadMananger = DownloadManagerNew.getDownloadMananger(MyApplication.getContext());
        // Turns the screen on and keeps it on while this activity is visible, so it does not sleep
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lesson_video);
        // The download service's manager is passed to the chapter list fragment in initViewPager,
        // so it must be prepared here first.
        manager = DownLoadService.getDownLoadManager();
        manager.changeUser("user");
        manager.setSupportBreakpoint(true);//设置支持断点续传
        lessonName = getIntent().getStringExtra("lessonName");
        // Asynchronous; initView and the control views are built in its success callback.
        getLessonInfo();
    }

    /**
     * Overlay with a custom message; the one-argument overload runs first because it writes the
     * default purchase text, which this then replaces.
     */
    public void showBlackBar(boolean show, String text) {
        showBlackBar(show);
        tv_black_tip_full.setText(text);
        tv_black_tip_nimi.setText(text);
        // Hides the price button because a message overlay is not a purchase prompt; stops the
        // loading animation since nothing will play.
        tv_price_full.setVisibility(View.GONE);
        stopLoadingAnimation();
    }

    /**
     * 显示或隐藏黑色遮罩
     */
    public void showBlackBar(boolean show) {
        // Only the overlay for the current orientation is changed; onConfigurationChanged calls
        // this again so the overlay moves to the new layout.
        showBlackView.set(show);
        // While the overlay shows, the gesture layer is made non-clickable so taps do not toggle
        // the hidden controls; the price button exists only in the landscape overlay.
        if (isLand()) {
            if (showBlackView.get()) {
                fl_black_full.setVisibility(View.VISIBLE);
                tv_black_tip_full.setText("试看结束，观看完整版请购买");
                fl_player_bar_full.setClickable(false);
                tv_price_full.setVisibility(View.VISIBLE);
            } else {
                fl_black_full.setVisibility(View.GONE);
                fl_player_bar_full.setClickable(true);
            }
        } else {
            if (showBlackView.get()) {
                fl_black_mini.setVisibility(View.VISIBLE);
                tv_black_tip_nimi.setText("试看结束，观看完整版请购买");
                fl_player_bar_mini.setClickable(false);
            } else {
                fl_black_mini.setVisibility(View.GONE);
                fl_player_bar_mini.setClickable(true);
            }
        }
    }

    /**
     * Builds the views from lessonInfo; skipped if the activity was torn down before the response
     * arrived. Several lines read courseInfo.get(0) without a size check, so the response must
     * carry at least one course.
     */
    private void initView() {
        if (!isActivityDestroy.get()) {
            findViewById(R.id.rl_lessonVideo_back).setOnClickListener(this);
            tv_black_tip_full = (TextView) findViewById(R.id.tv_black_tip_full);
            tv_black_tip_nimi = (TextView) findViewById(R.id.tv_black_tip_nimi);
            tv_price_full = (TextView) findViewById(R.id.tv_price_full);
            // The landscape price text uses the raw price, while the portrait buy bar below shows
            // it rounded, e.g. 99.5 shows as 100.
            if (lessonInfo.result != null && lessonInfo.result.courseInfo != null && lessonInfo.result.courseInfo.size() > 0) {
                tv_price_full.setText("￥" + String.valueOf(lessonInfo.result.courseInfo.get(0).coursePrice) + "  立即购买");
            }
            tv_price_full.setOnClickListener(this);
            ll_scroll_root = (LinearLayout) findViewById(R.id.ll_scroll_root);
            fl_player_bar_full = (ScaleGestureLayout) findViewById(R.id.fl_player_bar_full);
            fl_player_bar_mini = (ScaleGestureLayout) findViewById(R.id.fl_player_bar_mini);
            btn_pause_mini = (ImageView) findViewById(R.id.iv_player_pause_mini);
            btn_center_pause_full = (Button) findViewById(R.id.btn_center_play_full);
            fl_black_full = (FrameLayout) findViewById(R.id.fl_blackView_full);
            fl_black_mini = (FrameLayout) findViewById(R.id.fl_blackView_mini);
            rl_lessonVideo_title = (RelativeLayout) findViewById(R.id.rl_lessonVideo_title);
            rl_lessonVideo_title_full = (RelativeLayout) findViewById(R.id.rl_lessonVideo_title_full);
            rl_lessonVideo_title_full.setOnClickListener(this);
            rl_lessonVideo_control_full = (LinearLayout) findViewById(R.id.rl_lessonVideo_control_full);
            rl_lessonVideo_control_mini = (LinearLayout) findViewById(R.id.rl_lessonVideo_control);
            rl_videoIntroduction_buy = (RelativeLayout) findViewById(R.id.rl_videoIntroduction_buy);
            tv_videoIntroduction_y = (TextView) findViewById(R.id.tv_videoIntroduction_y);
            tv_videoIntroduction_price = (TextView) findViewById(R.id.tv_videoIntroduction_price);
            tv_videoIntroduction_buy = (TextView) findViewById(R.id.tv_videoIntroduction_buy);
            if (lessonInfo.result != null && lessonInfo.result.courseInfo != null && lessonInfo.result.courseInfo.size() > 0) {
                tv_videoIntroduction_price.setText(String.valueOf(Math.round(lessonInfo.result.courseInfo.get(0).coursePrice)));
            }
            tv_videoIntroduction_buy.setOnClickListener(this);
            ArrayList<Lesson2.LessonData2.LessonInfo> courseInfo = lessonInfo.result.courseInfo;
            if (courseInfo != null && courseInfo.size() > 0) {
                // A subscribed course hides the portrait buy bar; a free course hides it too at
                // the end of this method whatever its subscription.
                if (courseInfo.get(0).isSubscribed == 1) {
                    rl_videoIntroduction_buy.setVisibility(View.GONE);
                } else {
                    rl_videoIntroduction_buy.setVisibility(View.VISIBLE);
                }
            }
            TextView tv_lessonVideo_title = (TextView) findViewById(R.id.tv_lessonVideo_title);
            tv_lessonVideo_title.setText(lessonInfo.result.courseInfo.get(0).courseName);
            tv_lessonVideo_title.setText(lessonInfo.result.courseInfo.get(0).courseName);
            rv_download_manager = (RelativeLayout) findViewById(R.id.rv_download_manager);
            rv_download_manager.setOnClickListener(this);
            rl_lessonVideo_share = (RelativeLayout) findViewById(R.id.rl_lessonVideo_share);
            rl_lessonVideo_share.setOnClickListener(this);
            rl_lessonVideo_video = (RelativeLayout) findViewById(R.id.rl_lessonVideo_video);
            // The video area stays non-clickable until play starts a video and is made
            // non-clickable again by stopPlayRtmp.
            rl_lessonVideo_video.setClickable(false);
            ll_lessonVideo_star = (LinearLayout) findViewById(R.id.ll_lessonVideo_star);
            ll_star_full = (LinearLayout) findViewById(R.id.ll_lessonVideo_star_full);
            star_full = (StartView) findViewById(R.id.sv_lessonVideo_score_full);
            star_full.setMode(StartView.MODE_PROGRESS);
            star_full.setStartCount(0);
            // Choosing stars on either rating bar sends the score, hides both bars, cancels their
            // timers and asks the list fragment to go on.
            star_full.setOnStartChangeListener(new StartView.OnstarChangeListener() {
                @Override
                public void onStarChange(int star) {
                    updateStar(star);
                    hideStarbar();
                    videoListFragment.aotoNext(null);
                }
            });
            sv_lessonVideo_score = (StartView) findViewById(R.id.sv_lessonVideo_score);
            sv_lessonVideo_score.setMode(StartView.MODE_PROGRESS);
            sv_lessonVideo_score.setStartCount(0);
            sv_lessonVideo_score.setOnStartChangeListener(new StartView.OnstarChangeListener() {
                @Override
                public void onStarChange(int star) {
                    updateStar(star);
                    hideStarbar();
                    videoListFragment.aotoNext(null);
                }
            });
            iv_lessonVideo_img = (ImageView) findViewById(R.id.iv_lessonVideo_img);
            imageUrl = lessonInfo.result.courseInfo.get(0).courseCover;
            Glide.with(this).load(lessonInfo.result.courseInfo.get(0).courseCover).into(iv_lessonVideo_img);
            // Created before the pager, so the list fragment can start playback as soon as it is
            // ready.
            mLivePlayer = new TXLivePlayer(this);
            txc_lessonVideo = (TXCloudVideoView) findViewById(R.id.txc_lessonVideo);
            txc_lessonVideo.setOnClickListener(this);
            tv_center_time = (TextView) findViewById(R.id.tv_center_time);
            initViewPager();
            initListener();
            // A price of exactly 0 counts as free; needPay and showDownloadFragment apply the same
            // test.
            if (lessonInfo.result.courseInfo.get(0).coursePrice == 0) {
                rl_videoIntroduction_buy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the tap and gesture handlers of both player layers; needs initView's views, so it is
     * called from there.
     */
    private void initListener() {
        // Both timers call changePlaybarLayoutStatus on timeout; since that toggles, a timeout
        // while the controls are visible hides them.
        resetTimerMini = new CanResetTimer(1000, 1000, 5);
        resetTimerFull = new CanResetTimer(1000, 1000, 5);
        btn_center_pause_full.setOnClickListener(this);
        btn_pause_mini.setOnClickListener(this);
        resetTimerFull.setOnTimingListener(new CanResetTimer.OnTimingListener() {
            @Override
            public void onTimeout() {
                changePlaybarLayoutStatus();
            }
        });
        resetTimerMini.setOnTimingListener(new CanResetTimer.OnTimingListener() {
            @Override
            public void onTimeout() {
                changePlaybarLayoutStatus();
            }
        });
        btn_pause_mini.setOnClickListener(this);
        fl_player_bar_mini.setOnClickListener(this);

        fl_player_bar_full.setOnClickListener(this);
        // Full-screen layer: pinching in returns to portrait, left vertical slides change
        // brightness, right vertical slides change volume and horizontal slides seek; all are
        // ignored while the overlay shows.
        fl_player_bar_full.setOnScaleListener(new ScaleGestureLayout.OnscaleListener() {
            @Override
            public void onScaleMagnify() {

            }

            @Override
            public void onScaleReduce() {
                // isLand is set here as well as in onConfigurationChanged, so code running before
                // the configuration change already sees the new orientation.
                if (!showBlackView.get()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isLand = false;
                    }
                }
            }

            @Override
            public void onLeftVerticalSlide(float range, int touchFlag) {
                if (!showBlackView.get()) {
                    changeBrightness(range, touchFlag, isLand);
                }
            }

            @Override
            public void onRightVerticalSlide(float range, int touchFlag) {
                if (!showBlackView.get()) {
                    changeVideoVolum(range, touchFlag, isLand);
                }
            }

            @Override
            public void onHorizontalSlide(float range, boolean isUp) {
                if (!showBlackView.get()) {
                    changeProgress(range, isUp);
                }
            }
        });
        // Mini layer: pinching out enters landscape; the slide handlers mirror the full-screen
        // layer.
        fl_player_bar_mini.setOnScaleListener(new ScaleGestureLayout.OnscaleListener() {
            @Override
            public void onScaleMagnify() {
                if (!showBlackView.get()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        isLand = true;
                    }
                }
            }

            @Override
            public void onScaleReduce() {

            }

            @Override
            public void onLeftVerticalSlide(float range, int touchFlag) {
                if (!showBlackView.get()) {
                    changeBrightness(range, touchFlag, isLand);
                }
            }

            @Override
            public void onRightVerticalSlide(float range, int touchFlag) {
                if (!showBlackView.get()) {
                    changeVideoVolum(range, touchFlag, isLand);
                }
            }

            @Override
            public void onHorizontalSlide(float range, boolean isUp) {
                changeProgress(range, isUp);
            }
        });
    }

    //控制进度条
    private void changeProgress(float range, boolean isUp) {
        // Horizontal slide seeking: the slide distance as a fraction of the screen width scales
        // the duration, e.g. width 1080, range 540 and 600 s total gives 300 s added to the
        // current position.
        if (!isPlayerStart.get()) {
            return;
        }
        // Local offset, added to the field this.progress, which is the position from the last
        // progress event.
        int progress = 0;
        int screenWidth = CommonUtil.getScreenWidth(MyApplication.getContext());//获取屏幕的宽
        if (range == 0) {
            return;
        }
        float f = range / (float) screenWidth;
        if (totalTime > 0) {
            progress += (f * totalTime);
            if (!isUp){
                tv_center_time.setVisibility(View.VISIBLE);
                int seekpro = this.progress + progress;
                mStartSeek = true;
                // The target is held between 1 and totalTime-3, so with 600 s total an overshoot
                // becomes 597 and a negative result becomes 1.
                if (seekpro < 1){
                    seekpro = 1;
                }else if (seekpro>totalTime-3){
                    seekpro = totalTime-3 ;
                }
                // During the slide only the bars move, and mStartSeek keeps progress events from
                // overwriting them.
                if (pb_lessonVideo_progress!=null){
                    pb_lessonVideo_progress.setProgress(seekpro);
                    pb_lessonVideo_progress_full.setProgress(seekpro);
                }
            }else {
                tv_center_time.setVisibility(View.GONE);
                mStartSeek = false;
                if (mLivePlayer != null) {
                    // On release the bar already holds the clamped target, so it is read back and
                    // passed to seek.
                    this.progress = pb_lessonVideo_progress.getProgress();
                    mLivePlayer.seek(this.progress);
                }
            }
        }
    }

    //控制音量
    private void changeVideoVolum(float range, float touchFlag, boolean isLand) {
        // 201: 按下, 202: 抬起
        if (touchFlag == ScaleGestureLayout.TOUCH_FLAG_DOWN) {
            // The volume at touch-down is the base for the whole slide; touch-up clears it and
            // returns without changing the volume.
            currentVolum = CommonUtil.getCurrentVolum(MyApplication.getContext());
        } else if (touchFlag == ScaleGestureLayout.TOUCH_FLAG_UP) {
            this.currentVolum = 0;
            return;
        }
        // Upward slides give a negative range, so negating it raises the volume; e.g. max 15,
        // portrait height 603 and range -201 gives 15*0.333 = 4.99, truncated to +4.
        int maxVolum = CommonUtil.getMaxVolum(MyApplication.getContext());
        int screenHeight;
        // Landscape measures against the full screen height and portrait against the player
        // height, so the same swipe distance changes more in portrait.
        if (isLand) {
            screenHeight = CommonUtil.getScreenHeight(MyApplication.getContext());//获取屏幕的高
        } else {
            screenHeight = playerHeight;
        }
        float f = (-range) / ((float) screenHeight);
        int volum = currentVolum + (int) (maxVolum * f);
        if (volum < 0) {
            volum = 0;
        } else if (volum > CommonUtil.getMaxVolum(MyApplication.getContext())) {
            volum = CommonUtil.getMaxVolum(MyApplication.getContext());
        }
        CommonUtil.setAudio(Math.abs(volum), MyApplication.getContext());
    }

    //调节屏幕亮度
    private void changeBrightness(float range, float touchFlag, boolean isLand) {
        // Brightness at touch-down is the base for the slide; touch-up resets it and returns.
        if (touchFlag == ScaleGestureLayout.TOUCH_FLAG_DOWN) {
            currentLight = BrightnessUtils.getScreenBrightness(this);
        } else if (touchFlag == ScaleGestureLayout.TOUCH_FLAG_UP) {
            currentLight = 0;
            return;
        }
        int screenHeight;
        // Half the height is used, so sliding half the area covers the whole brightness range;
        // e.g. portrait 603 gives 301, and with max 255 a range of -150 adds about 127.
        if (isLand) {
            screenHeight = CommonUtil.getScreenHeight(MyApplication.getContext()) / 2;
        } else {
            screenHeight = playerHeight / 2;
        }
        int maxScreenBrightness = BrightnessUtils.getMaxScreenBrightness();
        float f = (-range) / ((float) screenHeight);
        float light = currentLight + maxScreenBrightness * f;
        // The result is not clamped here; it is truncated to int and handed to BrightnessUtils as
        // it is.
        BrightnessUtils.setCurWindowBrightness(this, (int) light);
    }

    private CanResetTimer resetTimerMini;
    private CanResetTimer resetTimerFull;

    /**
     * Toggles the control bar of the current orientation (landscape toggles the title bar too),
     * starting the hide timer when showing and stopping it when hiding; does nothing until
     * canShowPlayBar is set.
     */
    private void changePlaybarLayoutStatus() {
        if (canShowPlayBar.get()) {
            if (isLand()) {
                if (rl_lessonVideo_title_full.getVisibility() == View.VISIBLE) {
                    rl_lessonVideo_control_full.setVisibility(View.GONE);
                    rl_lessonVideo_title_full.setVisibility(View.GONE);
                    resetTimerFull.stop();
                } else {
                    rl_lessonVideo_control_full.setVisibility(View.VISIBLE);
                    rl_lessonVideo_title_full.setVisibility(View.VISIBLE);
                    resetTimerFull.start();
                }
            } else {
                if (rl_lessonVideo_control_mini.getVisibility() == View.VISIBLE) {
                    rl_lessonVideo_control_mini.setVisibility(View.GONE);
                    resetTimerMini.stop();
                } else {
                    rl_lessonVideo_control_mini.setVisibility(View.VISIBLE);
                    resetTimerMini.start();
                }
            }
        }
    }


    public boolean isLand() {
        return isLand;
    }

    /**
     * Builds the pager with the chapter list at 0, chat or comments at 1 and the introduction at
     * 2, then picks the starting page from the intent extras.
     */
    private void initViewPager() {
        vp_lessonVideo = (NoScrollViewPager) findViewById(R.id.vp_lessonVideo);
        // A limit of 3 keeps all three pages alive, so the chapter list keeps its state when other
        // tabs are shown.
        vp_lessonVideo.setOffscreenPageLimit(3);
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The list fragment gets this activity and the download manager; showDownloadFragment,
        // getSeekBean and several playback paths read its chapter data.
        videoListFragment = new VideoListFragment(this,getIntent().getStringExtra("lessonId"),lessonInfo.result.courseInfo.get(0).courseName,manager);
        fragments.add(videoListFragment);
        if (lessonInfo.result.courseInfo.get(0).isLive == 1){
            videoChatFragment = new VideoChatFragment(lessonInfo.result.courseInfo.get(0));
            fragments.add(videoChatFragment);
            // The title is changed before initTab, which reads tabTitles when building the tab
            // views.
            tabTitles[1] = "互动";
        }else {
            tabTitles[1] = "问答";
            fragments.add(new VideoCommentFragment(lessonInfo.result.courseInfo.get(0)));
        }
        fragments.add(new VideoIntroductionFragment(lessonInfo.result.courseInfo.get(0)));
        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp_lessonVideo.setAdapter(commonFragmentPagerAdapter);
        mi_lessonVideo_tab = (MagicIndicator) findViewById(R.id.mi_lessonVideo_tab);
        initTab();
        // Opened from a banner, subscribers start on the chapter list and others on the
        // introduction; otherwise a fragType extra of 0, or no extra, opens the list and anything
        // else opens the introduction.
        if (getIntent().getStringExtra("bannerType") != null) {
            if (lessonInfo.result.courseInfo.get(0).isSubscribed == 1) {
                tabControl(0);
            } else {
                tabControl(2);
            }
        }else {
            if (getIntent().getIntExtra("fragType",0) == 0) {
                tabControl(0);
            } else {
                tabControl(2);
            }
        }
    }

    /**
     * 切换tab
     */
    private void tabControl(int position) {
        // The indicator is updated as well as the pager, and setCurrentItem is called without
        // smooth scrolling so the page appears directly.
        mi_lessonVideo_tab.onPageSelected(position);
        vp_lessonVideo.setCurrentItem(position,false);
    }



    /**
     * Builds the tab strip from tabTitles and links it to the pager so its indicator follows page
     * swipes.
     */
    public void initTab() {
        mi_lessonVideo_tab.setBackgroundColor(Color.parseColor("#ffffff"));
        CommonNavigator commonNavigator = new CommonNavigator(MyApplication.getContext());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(Color.parseColor("#cccccc"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#666666"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fourth tab has no page; tapping it opens the download panel, and the
                        // other tabs switch pages.
                        if (index == 3){
                            showDownloadFragment();
                        }else {
                            vp_lessonVideo.setCurrentItem(index);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#ff9e4d"));
                return indicator;
            }
        });
        mi_lessonVideo_tab.setNavigator(commonNavigator);
        vp_lessonVideo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mi_lessonVideo_tab.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mi_lessonVideo_tab.onPageSelected(position);
                // Leaving for any page other than the introduction slides the content back down if
                // it was slid up, which also resumes playback through scrollToBottom.
                if (position != 2){
                    if (isTop.get()&&canStartAnimation.get()){
                        scrollToBottom();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mi_lessonVideo_tab.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Portrait controls; run after initView, since progress events and resetPlayer null-check
     * these fields before touching them.
     */
    private void initDefaultControlView() {
        btn_lessonVideo_play = (Button) findViewById(R.id.btn_lessonVideo_play);
        btn_lessonVideo_play.setOnClickListener(this);
        iv_lessonVideo_loading = (ImageView) findViewById(R.id.iv_lessonVideo_loading);
        tv_lessonVideo_playTime = (TextView) findViewById(R.id.tv_lessonVideo_playTime);
        pb_lessonVideo_progress = (SeekBar) findViewById(R.id.pb_lessonVideo_progress);
        pb_lessonVideo_progress.setOnSeekBarChangeListener(seekBarChangeListener);
        tv_lessonVideo_videoTime = (TextView) findViewById(R.id.tv_lessonVideo_videoTime);
        findViewById(R.id.btn_lessonVideo_full).setOnClickListener(this);
    }

    /**
     * Landscape controls; both seek bars share one listener, so either can seek.
     */
    private void initFullControlView() {
        findViewById(R.id.btn_lessonVideo_back_full).setOnClickListener(this);
        TextView tv_lessonVideo_title_full = (TextView) findViewById(R.id.tv_lessonVideo_title_full);
        tv_lessonVideo_title_full.setText(lessonInfo.result.courseInfo.get(0).courseName);
        findViewById(R.id.btn_lessonVideo_share_full).setOnClickListener(this);
        btn_lessonVideo_play_full = (ImageView) findViewById(R.id.btn_lessonVideo_play_full);
        btn_lessonVideo_play_full.setOnClickListener(this);
        tv_lessonVideo_playTime_full = (TextView) findViewById(R.id.tv_lessonVideo_playTime_full);
        pb_lessonVideo_progress_full = (SeekBar) findViewById(R.id.pb_lessonVideo_progress_full);
        pb_lessonVideo_progress_full.setOnSeekBarChangeListener(seekBarChangeListener);
        tv_lessonVideo_videoTime_full = (TextView) findViewById(R.id.tv_lessonVideo_videoTime_full);
    }

    /**
     * Orientation buttons only request a new orientation; isLand and the layouts follow in
     * onConfigurationChanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lessonVideo_back:
                CommonUtil.pressBack();
                break;
            case R.id.rl_lessonVideo_share:
                // Portrait sharing sends an empty description, while the landscape share button
                // below sends lessonDesc.
                SharePopwindow sharePopwindow = new SharePopwindow(this, getIntent().getStringExtra("lessonId"));
                sharePopwindow.setShareContent("名师堂-"+lessonName, "", imageUrl);
                sharePopwindow.showAtLocation(v, Gravity.TOP, 0, 0);
                break;
            case R.id.tv_videoIntroduction_buy:
                buyLesson();
                break;
            case R.id.fl_player_bar_mini:
                changePlaybarLayoutStatus();
                break;
            case R.id.btn_lessonVideo_play:
                pausePlayer(true);
                break;
            case R.id.iv_player_pause_mini:
                pausePlayer(true);
                break;
            case R.id.btn_lessonVideo_full:
                // Only requests landscape when currently portrait; the layout switch happens in
                // onConfigurationChanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.fl_player_bar_full:
                changePlaybarLayoutStatus();
                break;
            case R.id.btn_lessonVideo_play_full:
                pausePlayer(true);
                break;
            case R.id.btn_center_play_full:
                pausePlayer(true);
                break;
            // Sets isLand right away so code running before the configuration change already
            // treats the screen as portrait.
            case R.id.btn_lessonVideo_back_full:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isLand = false;
                }
                break;
            case R.id.btn_lessonVideo_share_full:
                SharePopwindow window = new SharePopwindow(this, getIntent().getStringExtra("lessonId"));
                window.setShareContent("名师堂-"+lessonName, lessonDesc, imageUrl);
                window.showAtLocation(v, Gravity.TOP, 0, 0);
                break;
            case R.id.tv_price_full:
                buyLesson();
                break;
        }
    }

    /**
     * Toggles pause and resume of a started player; isClick records whether a tap caused the
     * pause, which decides whether onResume may resume it later.
     */
    private void pausePlayer(boolean isClick) {
        if (isPlayerStart.get()) {
            if (isPlayerPause.get()) {
                isPlayerPause.set(false);
                if (mLivePlayer != null) {
                    // Resuming after a mobile-network pause marks is4gUserStart, so progress
                    // events stop pausing again for the rest of this video.
                    if (is4gPause.get()){
                        is4gUserStart.set(true);
                    }
                    mLivePlayer.resume();
                }
                isPauseFromUser.set(false);
            } else {
                // Pauses from code (isClick false) leave isPauseFromUser false, so lifecycle and
                // scroll resumes can restart them.
                if (isClick) {
                    isPauseFromUser.set(true);
                } else {
                    isPauseFromUser.set(false);
                }
                isPlayerPause.set(true);
                if (mLivePlayer != null) {
                    mLivePlayer.pause();
                }
            }
            changePlayButtonStatus(isPlayerPause.get());
        }
    }

    /**
     * Both layouts' small buttons show the state, but the large centre button is shown only in the
     * current orientation's layout.
     */
    private void changePlayButtonStatus(boolean pause) {
        if (pause) {
            btn_lessonVideo_play_full.setImageResource(R.mipmap.icon_play_white);
            btn_pause_mini.setImageResource(R.mipmap.icon_play_white);
        } else {
            btn_lessonVideo_play_full.setImageResource(R.mipmap.icon_pause_white);
            btn_pause_mini.setImageResource(R.mipmap.icon_pause_white);
        }
        if (isLand()) {
            if (pause) {
                btn_center_pause_full.setVisibility(View.VISIBLE);
            } else {
                btn_center_pause_full.setVisibility(View.GONE);
            }
        } else {
            if (pause) {
                btn_lessonVideo_play.setVisibility(View.VISIBLE);
            } else {
                btn_lessonVideo_play.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows exactly one of the two gesture layers for the given orientation; ignored before the
     * data is initialised.
     */
    private void changePlayerBarRootViewStatus(boolean land) {
        if (isDataInited.get()) {
            if (!land) {
                fl_player_bar_full.setVisibility(View.GONE);
                fl_player_bar_mini.setVisibility(View.VISIBLE);
            } else {
                fl_player_bar_full.setVisibility(View.VISIBLE);
                fl_player_bar_mini.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the payment screen for the first course with request code 11000, which
     * onActivityResult checks.
     */
    private void buyLesson() {
        Lesson2.LessonData2 result = lessonInfo.result;
        if (result != null && result.courseInfo != null && result.courseInfo.size() > 0) {
            Lesson2.LessonData2.LessonInfo lesson = result.courseInfo.get(0);
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("id", lesson.courseId);
            intent.putExtra("name", lesson.courseName);
            intent.putExtra("price", String.valueOf(lesson.coursePrice));
            intent.putExtra("needAddress", String.valueOf(lesson.needAddress));
            // Price and needAddress are passed as strings, e.g. a price of 99.0 becomes "99.0".
            startActivityForResult(intent,11000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK first so share callbacks are delivered even when the result
        // is not a payment.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (data!=null){
            //当前点击商品需要购买支付时的回调事件
            if (requestCode ==11000){
                // 11003 is the default when the key is missing; only the value 11001 hides the buy
                // bar and refreshes.
                int value = data.getIntExtra("pay_lesson_result_key", 11003);
                if (value!=11003){
                    if (value == 11001){
                        rl_videoIntroduction_buy.setVisibility(View.GONE);
                        refreshData();
                    }
                }
            }
        }
    }

    /**
     * Re-applies the current overlay state, marks the course subscribed in memory so needPay
     * returns false, then asks the list fragment to go on with the current video.
     */
    private void refreshData() {
        showBlackBar(showBlackView.get());
        if (lessonInfo!=null){
            // Only the local copy changes; getVideos and the download panel read this field when
            // they stamp or filter videos.
            lessonInfo.result.courseInfo.get(0).isSubscribed = 1;
            if (currentPlayVideo!=null){
                videoListFragment.aotoNext(currentPlayVideo);
            }
        }
    }

    /**
     * Opens the download panel only when the course detail is loaded, the course is free or
     * subscribed, and the list fragment has its chapter data; otherwise it shows a toast.
     */
    private void showDownloadFragment() {
        if (lessonInfo!=null&&lessonInfo.result!=null&&lessonInfo.result.courseInfo!=null&&lessonInfo.result.courseInfo.size()!=0){
            if (lessonInfo.result!=null&&lessonInfo.result.courseInfo!=null&&lessonInfo.result.courseInfo.size()>0&&lessonInfo.result.courseInfo.get(0).isSubscribed != 1&&lessonInfo.result.courseInfo.get(0).coursePrice>0){
                CustomToast.showToast("您还未购买此课程，请先购买");
                return;
            }
        }else {
            CustomToast.showToast("数据还未加载完成，请稍后点击");
            return;
        }
        // The chapter data comes from the list fragment, so the panel cannot open before that
        // fragment has loaded it.
        if (videoListFragment!=null){
            LessonChapter lessonChapter = videoListFragment.getLessonChapter();
            if (lessonChapter==null){
                CustomToast.showToast("数据还未加载完成，请稍后点击");
                return;
            }
            List<LessonChapter.ChapterData.VideoInfo.Video> videos = getVideos(lessonChapter);
            DownloadLessonVideoFragment fragment = new DownloadLessonVideoFragment();
            // Free courses are flagged so the panel can treat them differently; onBackPressed in
            // portrait pops the fragment back stack before finishing.
            if (lessonInfo.result.courseInfo.get(0).coursePrice == 0) {
                fragment.setIsFree(true);
            }
            fragment.setData(videos,lessonInfo.result.courseInfo.get(0));
            MyFragmentManager.showAddFragmentByAnim(getSupportFragmentManager().beginTransaction(), R.anim.share_enter_anim, 0, 0, R.anim.share_out_anim, fragment, R.id.fl_download_content);
        }else {
            CustomToast.showToast("数据还未加载完成，请稍后点击");
        }
    }

    /**
     * Flattens every chapter's videos into one list, stamping each with the course's subscription,
     * name and id; videos without an MP4 address are dropped, so live-only entries never reach the
     * download panel.
     */
    private List<LessonChapter.ChapterData.VideoInfo.Video> getVideos(LessonChapter lessonChapter) {
        List<LessonChapter.ChapterData.VideoInfo.Video> videoList = new ArrayList<>();
        if (lessonChapter!=null&&lessonChapter.result!=null&&lessonChapter.result.videoList!=null){
            for (LessonChapter.ChapterData.VideoInfo videoInfo : lessonChapter.result.videoList){
                ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videos = videoInfo.videos;
                if (videos!=null&&videos.size()>0){
                    for (LessonChapter.ChapterData.VideoInfo.Video newVideo : videos){
                        if (lessonInfo!=null&&lessonInfo.result!=null&&lessonInfo.result.courseInfo!=null&&lessonInfo.result.courseInfo.size()>0){
                            // Writes into the chapter objects themselves, so the list fragment's
                            // data carries these values afterwards.
                            newVideo.isSubscribed = lessonInfo.result.courseInfo.get(0).isSubscribed;
                            newVideo.lessonName = lessonInfo.result.courseInfo.get(0).courseName;
                            newVideo.lessonId = lessonInfo.result.courseInfo.get(0).courseId;
                        }
                        if (!TextUtils.isEmpty(newVideo.videoAdressMp4Bq)){
                            videoList.add(newVideo);
                        }
                    }
                }
            }
        }
        return videoList;
    }

    /**
     * Re-lays out the player for the new orientation; before the data is loaded there is nothing
     * to lay out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isDataInited.get()) {
            // 2 is Configuration.ORIENTATION_LANDSCAPE; isLand is set first because every
            // following call reads isLand().
            isLand = newConfig.orientation == 2;
            changePlayerBarRootViewStatus(isLand);
            // Moves the overlay to the new layout, toggles the control bar, resizes the player,
            // and with false moves the rating bar without scheduling new timers.
            showBlackBar(showBlackView.get());
            changePlaybarLayoutStatus();
            changePlayerSize();
            showStarBar(false);
        }
    }

    /**
     * Landscape goes full screen and stretches the video area to the screen; portrait restores the
     * 16:9 playerHeight for both the video area and the mini gesture layer.
     */
    private void changePlayerSize() {
        if (isDataInited.get()) {
            if (isLand()) {
                // The full-screen flag hides the status bar; the portrait branch clears it again.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewGroup.LayoutParams layoutParams = rl_lessonVideo_video.getLayoutParams();
                layoutParams.width = ViewUtils.getScreenWidth(this);
                layoutParams.height = CommonUtil.getScreenHeight(MyApplication.getContext());
                rl_lessonVideo_video.setLayoutParams(layoutParams);
                rl_lessonVideo_title.setVisibility(View.GONE);
            } else {
                // The mini layer's height is set explicitly so its gestures cover exactly the
                // resized player area.
                ViewGroup.LayoutParams layoutParams = rl_lessonVideo_video.getLayoutParams();
                layoutParams.height = playerHeight;
                layoutParams.width = ViewUtils.getScreenWidth(this);
                rl_lessonVideo_video.setLayoutParams(layoutParams);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewGroup.LayoutParams layoutParams1 = fl_player_bar_mini.getLayoutParams();
                layoutParams1.height = playerHeight;
                fl_player_bar_mini.setLayoutParams(layoutParams1);
                fl_player_bar_mini.requestLayout();//重新绘制布局
                rl_lessonVideo_title.setVisibility(View.VISIBLE);
            }
            rl_lessonVideo_video.requestLayout();
        }
    }

    /**
     * Clears the pause and destroy flags so later PLAY_BEGIN events play normally, resumes a
     * player paused by the lifecycle, and forwards the resume to the video view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityDestroy.set(false);
        isActivityPause.set(false);
        resumeStart();
        isResumed.set(true);
        if (txc_lessonVideo!=null){
            txc_lessonVideo.onResume();
        }
    }

    /**
     * Resumes only a started, lifecycle-paused player; a user pause or the overlay keeps it
     * paused.
     */
    private void resumeStart() {
        if (isPlayerStart.get() && !isPauseFromUser.get()) {
            if (!showBlackView.get()) {
                if (isPlayerPause.get()) {
                    if (mLivePlayer!=null){
                        mLivePlayer.resume();
                        isPlayerPause.set(false);
                    }
                }
            }
        }
    }

    /**
     * In landscape, back only returns to portrait; in portrait it first closes an added fragment
     * such as the download panel, and only then tears down and finishes.
     */
    @Override
    public void onBackPressed() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLand = false;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getSupportFragmentManager().getBackStackEntryCount()>0){
                getSupportFragmentManager().popBackStack();
            }else {
                // The player is destroyed before the flags are set, and isActivityDestroy also
                // makes a late course-detail response skip building views.
                destroyPlayer();
                isActivityDestroy.set(true);
                isDataInited.set(false);
                isLiveRequest.set(false);
                // updatePreProgress still works after destroyPlayer because it reads the progress
                // fields, not the player; live videos have no position to report.
                if (currentPlayVideo!=null&&!isLive(currentPlayVideo)){
                    updatePreProgress();
                }
                destroyTimer();
                finish();
            }
        }
    }

    /**
     * Detaching the listener before stopPlay means no further events reach this activity; both
     * references become null so repeated calls do nothing.
     */
    private void destroyPlayer() {
        if (mLivePlayer != null) {
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }
        if (txc_lessonVideo!=null){
            // The video view is removed from its parent before onDestroy so the layout no longer
            // holds it.
            ViewGroup parent = (ViewGroup) txc_lessonVideo.getParent();
            if (parent!=null){
                parent.removeView(txc_lessonVideo);
            }
            txc_lessonVideo.onDestroy();
            txc_lessonVideo = null;
        }
    }

    /**
     * Clears the timeout listeners before stopping so a pending tick cannot toggle views during
     * teardown.
     */
    private void destroyTimer() {
        if (resetTimerFull != null) {
            resetTimerFull.setOnTimingListener(null);
            resetTimerFull.stop();
        }
        if (resetTimerMini != null) {
            resetTimerMini.setOnTimingListener(null);
            resetTimerMini.stop();
        }
    }

    private void startLoadingAnimation() {
        // The image's drawable must be an AnimationDrawable, because it is cast to one to start
        // and stop it.
        if (iv_lessonVideo_loading != null) {
            iv_lessonVideo_loading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) iv_lessonVideo_loading.getDrawable()).start();
        }
    }

    private void stopLoadingAnimation() {
        if (iv_lessonVideo_loading != null) {
            iv_lessonVideo_loading.setVisibility(View.GONE);
            ((AnimationDrawable) iv_lessonVideo_loading.getDrawable()).stop();
        }
    }

    /**
     * Public entry for playing a video: stops the current one, resets the player UI, hides the
     * cover image, then routes to live or recorded playback.
     */
    public void startPlayRtmp(LessonChapter.ChapterData.VideoInfo.Video video) {
        stopPlayRtmp();
        resetPlayerStatus();
        if (iv_lessonVideo_img.getVisibility() == View.VISIBLE) {
            iv_lessonVideo_img.setVisibility(View.GONE);
        }
        if (video!=null){
            // On the first call the video is recorded at once; afterwards currentPlayVideo still
            // holds the previous video here, which is what updatePreProgress reports before play
            // replaces it.
            if (currentPlayVideo==null){
                currentPlayVideo = video;
            }else {
                if (!isLive(video)){
                    updatePreProgress();
                }
            }
            // A recorded start clears isLiveRequest, so a live-status response still in flight is
            // ignored when it arrives.
            if (isLive(video)) {
                playLive(video);
            } else {
                isLiveRequest.set(false);
                play(video);
            }
        }else {
            CustomToast.showToast("播放链接失效,请播放其他视频！");
        }
    }

    /**
     * Live videos of a paid, unsubscribed course show the purchase overlay; otherwise a server
     * status check must pass before playback.
     */
    private void playLive(LessonChapter.ChapterData.VideoInfo.Video video) {
        if (needPay()) {
            showBlackBar(true);
            stopLoadingAnimation();
        } else {
            if (isLiveRequest.get()) {
                CustomToast.showToast("直播正在请求中请稍后");
            } else {
                requestLiveStatus(video);
            }
        }
    }

    /**
     * Sets isLiveRequest before sending and clears it in every failure callback, so a failed check
     * does not block later attempts.
     */
    private void requestLiveStatus(final LessonChapter.ChapterData.VideoInfo.Video video) {
        isLiveRequest.set(true);
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("channelId", video.channelId);
        params.put("videoId", video.videoId);
        // Results arrive on the main thread, so the callbacks may touch views directly.
        HttpHelper.newTaskBuilder(MyApplication.getContext())
                .dataMode(DataMode.DATA_FROM_NET)
                .clazz(LiveStatus.class)
                .method(HttpMethod.POST)
                .params(params)
                .threadType(ThreadType.MAIN_THREAD)
                .url("http://i2.lessons.example/api/bskgk/video/live_status")
                .callback(new RequestCallBack<LiveStatus>() {
                    @Override
                    public void onSuccess(LiveStatus responseData) {
                        handleLiveRequestSuc(responseData,video);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        isLiveRequest.set(false);
                        // Connectivity is checked before the error code, so being offline always
                        // shows the network toast; code 100 goes to the login-error handling.
                        if (!NetUtils.checkConnected(MyApplication.getContext())) {
                            CustomToast.showToast("网络异常！");
                        } else if (errorCode==100) {
                            NetUtils.loginError(LessonVideoActivity.this);
                            CustomToast.showToast("您的登录状态过期了！");
                            isLiveRequest.set(false);
                        }else {
                            CustomToast.showToast(errorCode+msg);
                        }
                    }

                    @Override
                    public void onNetError() {
                        isLiveRequest.set(false);
                        CustomToast.showToast("网络异常！");
                    }
                })
                .build()
                .execute();
    }

    /**
     * Acts on a "200" code only while isLiveRequest is still set; "1" plays, "0" and "3" show an
     * overlay with the server's message or a fixed default, and any other status changes nothing.
     */
    private void handleLiveRequestSuc(LiveStatus responseData, LessonChapter.ChapterData.VideoInfo.Video video) {
        if (responseData.getCode().equals("200")) {
            // A recorded video started meanwhile clears the flag, so a late live answer cannot
            // replace it.
            if (isLiveRequest.get()) {
                isLiveRequest.set(false);
                LiveStatus.LiveStatusResult result = responseData.getResult();
                if (result != null && !TextUtils.isEmpty(result.getLiveStatus())) {
                    String liveStatus = result.getLiveStatus();
                    if ("1".equals(liveStatus)) {
                        play(video);
                    } else if ("0".equals(liveStatus)) {
                        if (!TextUtils.isEmpty(result.getLiveStatusMsg())) {
                            showBlackBar(true, result.getLiveStatusMsg());
                        } else {
                            showBlackBar(true, "直播还未开始！");
                        }
                    } else if ("3".equals(liveStatus)) {
                        if (!TextUtils.isEmpty(result.getLiveStatusMsg())) {
                            showBlackBar(true, result.getLiveStatusMsg());
                        } else {
                            showBlackBar(true, "直播已结束！");
                        }
                    }
                }
            }
        } else {
            isLiveRequest.set(false);
            CustomToast.showToast(responseData.getMsg());
        }
    }

    /**
     * Plays only if createPlayType finds a usable type; -10 means no usable address and shows a
     * toast instead.
     */
    private void play(LessonChapter.ChapterData.VideoInfo.Video video) {
        int playType = createPlayType(video);
        if (playType != -10) {
            currentPlayVideo = video;
            mLivePlayer.setPlayerView(txc_lessonVideo);
            // The listener is set on every play because stopPlayRtmp and destroyPlayer remove it.
            mLivePlayer.setPlayListener(listner);
            mLivePlayer.enableHardwareDecode(false);
            mLivePlayer.setRenderRotation(0);
            mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            if (playType == TXLivePlayer.PLAY_TYPE_LIVE_FLV) {
                mLivePlayer.startPlay(video.liveUrl, playType);
            } else {
                mLivePlayer.startPlay(video.videoAdressMp4Bq, playType);
            }
            // All pause-related flags start clean for the new video, so an earlier user or
            // mobile-network pause does not carry over.
            isPlayerStart.set(true);
            rl_lessonVideo_video.setClickable(true);
            isPlayerPause.set(false);
            isPauseFromUser.set(false);
            is4gUserStart.set(false);
            is4gPause.set(false);
        } else {
            CustomToast.showToast("播放链接失效,请播放其他视频！");
        }
    }

    /**
     * A video counts as live only with a live URL, isLive equal to 1 and a channel id; missing any
     * of them makes it a recorded video.
     */
    private boolean isLive(LessonChapter.ChapterData.VideoInfo.Video video) {
        return video != null && !TextUtils.isEmpty(video.liveUrl) && video.isLive == 1 && !TextUtils.isEmpty(video.channelId);
    }

    /**
     * Returns the controls to their idle state; canShowPlayBar is enabled just for the
     * changePlaybarLayoutStatus call and disabled again until the next PLAY_BEGIN.
     */
    private void resetPlayerStatus() {
        isPlayerPause.set(false);
        isPauseFromUser.set(false);
        isPlayerStart.set(false);
        canShowPlayBar.set(true);
        changePlayButtonStatus(isPlayerPause.get());
        hideStarbar();
        startLoadingAnimation();
        showBlackBar(false);
        changePlaybarLayoutStatus();
        // resetPlayer runs last and calls stopPlayRtmp, which does nothing here because
        // isPlayerStart was already cleared above.
        canShowPlayBar.set(false);
        resetPlayer();
    }

    /**
     * Reports the position of the current recorded video when both the position and the duration
     * exceed 5 s, then zeroes both fields.
     */
    private void updatePreProgress() {
        if (currentPlayVideo != null) {
            if (progress > 5) {
                if (totalTime > 5) {
                    // Within 10 s of the end the position is zeroed before reporting, e.g. total
                    // 300 and progress 295 reports 0, so the video restarts next time; progress
                    // 200 is reported as 200.
                    if (totalTime - progress < 10) {
                        progress = 0;
                        updateVideoProgress();
                        totalTime = 0;
                    } else {
                        updateVideoProgress();
                        progress = 0;
                        totalTime = 0;
                    }
                }
            }
        }
    }

    private int createPlayType(LessonChapter.ChapterData.VideoInfo.Video video) {
        int playType = -10;
        if (isLive(video)) {
            if (isFlv(video.liveUrl)) {
                playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
            } else if (isRtmp(video.liveUrl)) {
                playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
            }
        } else {
            if (!TextUtils.isEmpty(video.videoAdressMp4Bq)) {
                playType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
            }
        }
        return playType;
    }

    /**
     * Case-sensitive prefix test on the given address.
     */
    private boolean isRtmp(String videoAdressMp4Bq) {
        if (videoAdressMp4Bq.startsWith("rtmp://")) {
            return true;
        }
        return false;
    }

    /**
     * Needs both an http or https prefix and a .flv ending; the checks are case-sensitive, so an
     * uppercase ".FLV" fails.
     */
    private boolean isFlv(String videoAdressMp4Bq) {
        return (videoAdressMp4Bq.startsWith("http://") || videoAdressMp4Bq.startsWith("https://")) && videoAdressMp4Bq.endsWith(".flv");
    }

    /**
     * Stops playback only when a video was started; the listener is removed before stopPlay so no
     * trailing events reach this activity.
     */
    public void stopPlayRtmp() {
        if (isPlayerStart.get()) {
            canShowPlayBar.set(false);
            playState = false;
            stopLoadingAnimation();
            if (mLivePlayer != null) {
                mLivePlayer.setPlayListener(null);
                mLivePlayer.stopPlay(true);
            }
            isPlayerStart.getAndSet(false);
            rl_lessonVideo_video.setClickable(false);
        }
    }

    /**
     * 后台暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // isActivityPause makes a PLAY_BEGIN that arrives while in the background pause
        // immediately.
        isActivityPause.set(true);
        stopPause();
    }

    /**
     * The video view is paused in onStop rather than onPause, so it keeps rendering while the
     * activity is only partly covered.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (txc_lessonVideo!=null){
            txc_lessonVideo.onPause();
        }
    }

    /**
     * Pauses for lifecycle or scrolling only when a video is started, not already paused, not
     * paused by the user and not behind the overlay; resumeStart reverses it.
     */
    private void stopPause() {
        if (isPlayerStart.get() && !isPauseFromUser.get()) {
            if (!isPlayerPause.get()) {
                if (!showBlackView.get()) {
                    if (mLivePlayer != null) {
                        mLivePlayer.pause();
                        isPlayerPause.set(true);
                    }
                }
            }
        }
    }

    /**
     * The destroy flag is set before teardown so a late course-detail response skips setup;
     * removing all handler callbacks stops the rating-bar tasks from running afterwards.
     */
    @Override
    public void onDestroy() {
        isActivityDestroy.set(true);
        destroyPlayer();
        handler.removeCallbacksAndMessages(null);
        destroyTimer();
        super.onDestroy();
    }

    /**
     * Zeroes the labels and bars in both layouts and stops playback; used by the preview limit,
     * failures, the end of playback and resetPlayerStatus.
     */
    public void resetPlayer() {
        if (tv_lessonVideo_playTime != null) {
            tv_lessonVideo_playTime.setText("00:00");
            tv_lessonVideo_playTime_full.setText("00:00");
        }
        if (pb_lessonVideo_progress != null) {
            pb_lessonVideo_progress.setProgress(0);
            pb_lessonVideo_progress_full.setProgress(0);
        }
        stopPlayRtmp();
    }

    /**
     * If the content is slid over the player when playback starts, it is paused at once since it
     * cannot be seen.
     */
    private void checkIsTop() {
        if (isTop.get()){
            stopPause();
        }
    }

    /**
     * Shows the rating bar for the current orientation when isStarbarShow is set, and otherwise
     * hides both; postTask schedules an auto-advance at 2.5 s and an auto-hide at 4 s.
     */
    private void showStarBar(boolean postTask) {
        if (isStarbarShow.get()) {
            if (postTask){
                // Both tasks re-check isStarbarShow, and rating clears it and removes the
                // callbacks, so choosing stars cancels them.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStarbarShow.get()){
                            hideStarbar();
                        }
                    }
                },4000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStarbarShow.get()){
                            videoListFragment.aotoNext(null);
                        }
                    }
                },2500);
            }
            // Only one rating bar shows at a time; onConfigurationChanged calls this with false to
            // move it without new timers.
            if (isLand()) {
                ll_star_full.setVisibility(View.VISIBLE);
                ll_lessonVideo_star.setVisibility(View.GONE);
            } else {
                ll_star_full.setVisibility(View.GONE);
                ll_lessonVideo_star.setVisibility(View.VISIBLE);
            }
        } else {
            ll_star_full.setVisibility(View.GONE);
            ll_lessonVideo_star.setVisibility(View.GONE);
        }
    }

    private void seekCurrentPlay() {
        if (currentPlayVideo!=null){
            if (!needPay()){
                long beyondTime = currentPlayVideo.beyondTime;
                if (beyondTime>10){
                    mLivePlayer.seek((int) beyondTime);
                }
            }
        }
    }

    /**
     * Restores the last watched position once, only for a recorded video in a course that needs no
     * payment, and only when the video playing is the one the course detail names as watched last.
     */
    private void seekFirstPlay() {
        if (!needPay()) {
            LessonChapter.ChapterData.VideoInfo.Video seekBean = getSeekBean();
            String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id", "");
            // seekBean.videoId must be non-null, because equals is called on it.
            if (seekBean!=null&&!isLive(seekBean)&&currentPlayVideo!=null&&seekBean.videoId.equals(currentPlayVideo.videoId)){
                String videoId = seekBean.videoId;
                int seekProgress = 0;
                PlayerCacheManager manager = PlayerCacheManager.getManager(MyApplication.getContext());
                // A record saved on this device for this user wins over the server's beyondTime.
                PlayProgressInfo progressInfoByVideoId = manager.getProgressInfoByVideoId(seekBean.videoId, userId);
                if (progressInfoByVideoId!=null){
                    int total = progressInfoByVideoId.getTotal();
                    int progress = progressInfoByVideoId.getProgress();
                    // Within 10 s of the end the saved position is reset to 0 and written back;
                    // e.g. total 600 and progress 595 stores 0 and skips the seek, while progress
                    // 120 seeks to 120.
                    if (total-progress<10){
                        progress = 0;
                        seekProgress = progress;
                        progressInfoByVideoId.setProgress(progress);
                        manager.updateProgressInfo(progressInfoByVideoId);
                    }else {
                        seekProgress = progress;
                    }
                }else {
                    seekProgress = (int) seekBean.beyondTime;
                }
                // Positions of 10 s or less are not worth a seek, so playback simply starts from
                // the beginning.
                if (seekProgress>10){
                    if (mLivePlayer!=null){
                        mLivePlayer.seek(seekProgress);
                        CustomToast.showToast("已为您跳转到上次观看的位置");
                    }
                }
            }
        }
    }

    /**
     * Finds the video named by latestVideoRecord in the list fragment's chapters; returns null
     * when payment is needed, there is no record, or the chapters are not loaded.
     */
    public LessonChapter.ChapterData.VideoInfo.Video getSeekBean() {
        if (!needPay()) {
            Lesson2.LessonData2.LessonInfo.LatestVideoRecord latestVideoRecord = lessonInfo.result.courseInfo.get(0).latestVideoRecord;
            if (latestVideoRecord!=null){
                String videoId = latestVideoRecord.videoId;
                if (!TextUtils.isEmpty(videoId)){
                    if (videoListFragment!=null){
                        LessonChapter lessonChapter = videoListFragment.getLessonChapter();
                        // Assumes lessonChapter.result is non-null once the chapter object exists,
                        // since only videoList is checked.
                        if (lessonChapter!=null&&lessonChapter.result.videoList!=null&&lessonChapter.result.videoList.size()>0){
                            ArrayList<LessonChapter.ChapterData.VideoInfo> videoList = lessonChapter.result.videoList;
                            for (LessonChapter.ChapterData.VideoInfo videoInfo : videoList){
                                ArrayList<LessonChapter.ChapterData.VideoInfo.Video> videos = videoInfo.videos;
                                if (videos!=null&&videos.size()>0){
                                    for (LessonChapter.ChapterData.VideoInfo.Video video : videos){
                                        if (video.videoId.equals(videoId)){
                                            return video;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Paid means a price above 0 and isSubscribed not equal to 1; lessonInfo must already be
     * loaded, since it is dereferenced without a check.
     */
    public boolean needPay() {
        return lessonInfo.result.courseInfo.get(0).coursePrice > 0 && lessonInfo.result.courseInfo.get(0).isSubscribed != 1;
    }

    /**
     * Fetches the course detail; everything that needs views or lessonInfo runs in its success
     * callback.
     */
    private void getLessonInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", getIntent().getStringExtra("lessonId"));
        new OkHttpUtils(this).post("getLessonInfo","http://i2.lessons.example/api/bskgk/course/detail", params, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // 判断activity是否已被销毁
                if (!isActivityDestroy.get()){
                    // Parsed only if the activity is still alive, because a back press may have
                    // finished it while the request ran.
                    lessonInfo = MyApplication.gson.fromJson(json, Lesson2.class);
                    lessonDesc = lessonInfo.result.courseInfo.get(0).courseDescript;
                    initView();
                    // isDataInited is set before changePlayerSize, which returns without it; the
                    // control views follow since they read lessonInfo too.
                    isDataInited.set(true);
                    changePlayerSize();
                    initDefaultControlView();
                    initFullControlView();
                }
            }
        });
    }

    //注册网络改变监听  7.0以下使用
    private void registerNetReceiver() {
        if (SYSTEM_VERSION < 24) {
            mReceiver = new InterNetBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 监听手机网络的变化  7.0以下使用
     */
    public class InterNetBroadCastReceiver extends BroadcastReceiver {
        /**
         * Handles connectivity broadcasts; on a mobile network with the stored flag false, a
         * started and unpaused player is paused.
         */
        private ConnectivityManager mConnectivityManager;
        private NetworkInfo netInfo;

        /**
         * Reads the flag fresh on each broadcast, unlike the fourgstate field read once at
         * construction.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        /////////移动网络
                        boolean is4g = CacheUtils.getBoolean(MyApplication.getContext(), "4G_State", false);
                        // pausePlayer(false) marks the pause as not from the user, so a later
                        // onResume may resume it.
                        if (!is4g) {
                            if (!isPlayerPause.get()) {
                                if (isPlayerStart.get()) {
                                    isPlayerPause.set(false);
                                    pausePlayer(false);
                                    CustomToast.showToast("您处于非wifi网络下！");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves locally through cachePlayProgress, then sends the played seconds for the current
     * recorded video; code 100 triggers the login-error handling and other failures show the
     * server message.
     */
    private void updateVideoProgress() {
        if (currentPlayVideo!=null&&!isLive(currentPlayVideo)){
            cachePlayProgress();
            Map<String, String> params = NetUtils.getCommonParamsMap();
            params.put("courseId", getIntent().getStringExtra("lessonId"));
            params.put("videoId", currentPlayVideo.videoId);
            // progress is in whole seconds, e.g. 125 is sent as "125".
            params.put("playedTime", String.valueOf(progress));
            HttpHelper.newTaskBuilder(getApplicationContext())
                    .url("http://i2.lessons.example/api/bskgk/course/record/add")
                    .params(params)
                    .clazz(BaseResponseData.class)
                    .method(HttpMethod.POST)
                    .threadType(ThreadType.MAIN_THREAD)
                    .dataMode(DataMode.DATA_FROM_NET)
                    .callback(new RequestCallBack<BaseResponseData>() {
                        @Override
                        public void onSuccess(BaseResponseData responseData) {
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            if (errorCode == 100) {
                                NetUtils.loginError(LessonVideoActivity.this);
                            }
                            CustomToast.showToast(LessonVideoActivity.this.getApplicationContext(), msg);
                        }

                        @Override
                        public void onNetError() {
                        }
                    })
                    .build()
                    .execute();
        }
    }

    /**
     * Writes the position into the current video object so the list fragment can redraw it, then
     * saves a record on a worker thread to keep database work off the UI thread.
     */
    private void cachePlayProgress() {
        if (currentPlayVideo!=null){
            currentPlayVideo.duration = totalTime;
            currentPlayVideo.beyondTime = progress;
            // Runs on every progress event, so the list's displayed progress follows playback.
            videoListFragment.notifyProgress();
            final PlayProgressInfo info = new PlayProgressInfo();
            info.setVideoId(currentPlayVideo.videoId);
            info.setProgress(progress);
            info.setTotal(totalTime);
            info.setLessonId(lessonInfo.result.courseInfo.get(0).courseId);
            info.setUserId(CacheUtils.getString(MyApplication.getContext(), "User_Id", ""));
            // info is built fully before being handed to the pool, so later changes to the fields
            // do not reach the saved record.
            ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                @Override
                public void run() {
                    PlayerCacheManager.getManager(MyApplication.getContext()).insertProgressInfo2Db(info);
                }
            });
        }
    }

    /**
     * Sends the rating for the course; the server receives stars times two, e.g. 4 stars is sent
     * as "8".
     */
    private void updateStar(int number) {
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", getIntent().getStringExtra("lessonId"));
        // Only success shows a thank-you toast; failures pass silently in this callback.
        params.put("courseScore", String.valueOf(number * 2));
        new OkHttpUtils(this).post("updateStar","http://i2.lessons.example/api/bskgk/course/evaluate", params, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                CustomToast.showToast(getApplicationContext(), "感谢您的支持！");
            }
        });
    }

    /**
     * Hides both rating bars, clears their stars and removes every handler callback, which cancels
     * the auto-advance and auto-hide tasks.
     */
    private void hideStarbar() {
        isStarbarShow.set(false);
        sv_lessonVideo_score.setStartCount(0);
        star_full.setStartCount(0);
        ll_lessonVideo_star.setVisibility(View.GONE);
        ll_star_full.setVisibility(View.GONE);
        // showStarBar is the only code here that posts to this handler, so clearing all callbacks
        // affects only those tasks.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isTop() {
        return isTop.get();
    }

    public boolean isBottom(){
        return isBottom.get();
    }
    /**
     * Slides the content up by playerHeight over 500 ms by animating the root's negative top
     * padding, then pauses playback since the player is covered.
     */
    public void scrollToTop(){
        if (isBottom()&&canStartAnimation.get()){
            isBottom.set(false);
            isTop.set(true);
            canStartAnimation.set(false);
            // The flags flip before the animation runs, so isTop is already true during the slide.
            ValueAnimator ofFloat = ValueAnimator.ofFloat(0, -playerHeight)
                    .setDuration(500);
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    ll_scroll_root.setPadding(0, (int) currentValue, 0, 0);
                    // canStartAnimation is restored only when the value equals -playerHeight
                    // exactly, which the final animation frame delivers.
                    if (currentValue == -playerHeight) {
                        canStartAnimation.getAndSet(true);
                    }
                }
            });
            ofFloat.start();
            stopPause();
        }
    }

    /**
     * Reverses scrollToTop, animating the padding from -playerHeight back to 0, and resumes a
     * lifecycle-paused player.
     */
    public void scrollToBottom(){
        if (isTop()&&canStartAnimation.get()) {
            isBottom.set(true);
            isTop.set(false);
            canStartAnimation.set(false);
            ValueAnimator ofFloat = ValueAnimator.ofFloat(-playerHeight,0)
                    .setDuration(500);
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    ll_scroll_root.setPadding(0, (int) currentValue, 0, 0);
                    // The value reaches 0 on the last frame, which re-enables animations.
                    if (currentValue>=0){
                        canStartAnimation.set(true);
                    }
                }
            });
            ofFloat.start();
            // Resume is requested when the animation starts, not when it ends.
            resumeStart();
        }
    }

    /**
     * A video whose type id equals this fixed value is exempt from the 180-second preview limit; a
     * missing type id counts as not free.
     */
    private boolean isFreeLesson(){
        return currentPlayVideo != null&&!TextUtils.isEmpty(currentPlayVideo.videoTypeId)&&currentPlayVideo.videoTypeId.equals("201703131201518576196927");
    }

}
