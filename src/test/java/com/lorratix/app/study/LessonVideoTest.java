/*
 * Plays lessons in LessonVideoActivity under Robolectric while the stub server supplies courses,
 * records, scores and chat, and checks the screen as the looper clock moves on. Before each test,
 * start nulls the static PlayerCacheManager field, clears the CommentBus singleton, sets Wi-Fi and
 * signs a user in, so no state from an earlier test carries over. open builds the activity with a
 * course's extras and waits for its chapter list. playing, text, selected, tab and tapVideo then
 * read or drive the live screen, and seconds moves the clock forward one second at a time.
 */
package com.lorratix.app.study;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.PDFActivity;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.bus.CommentBus;
import com.lorratix.app.cache.playercache.PlayerCacheManager;
import com.lorratix.app.utils.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson player (LessonVideoActivity) opened as a course row opens it, with the stub server and
 * the player stand-in behind it (one progress event a second, driven by Robolectric's clock): play,
 * tabs, resume, the 180 s trial, the mobile-data block, rating at the end, live chat and share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorratix.app.activity")
public class LessonVideoTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The controller is kept so that a test can recreate the activity; both fields are replaced on
     * every open.
     */
    private LessonVideoActivity activity;
    private ActivityController<LessonVideoActivity> controller;

    @Before
    public void start() throws Exception {
        // Reflection clears the private static manager field, so an instance built during an
        // earlier test is not reused by this one.
        Field manager = PlayerCacheManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        Screen.clear(CommentBus.getInstance());
        // Wi-Fi is the default network; mobileDataBlocksPlayUntilWifi switches it between taps.
        network(ConnectivityManager.TYPE_WIFI);
        Screen.signIn(stub.server, "1001");
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected, available network of the given type with subtype 0 as the active
        // one, which is what the screen's network check reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Opens the course as CheckUtils.checkLessonState does and waits for its chapters. */
    private void open(String courseId, String name, int fragType) throws Exception {
        Intent intent = new Intent(MyApplication.getContext(), LessonVideoActivity.class)
                .putExtra("lessonId", courseId).putExtra("lessonName", name).putExtra("fragType", fragType);
        controller = Robolectric.buildActivity(LessonVideoActivity.class, intent);
        activity = controller.setup().get();
        // An adapter on the expandable list means the chapters have arrived from the server.
        // Playback may still be starting, so callers that need it also await playing.
        StubServerRule.await(() -> activity.findViewById(R.id.elv_videoList_list) != null
                && ((ExpandableListView) activity.findViewById(R.id.elv_videoList_list)).getExpandableListAdapter() != null);
    }

    /** Lets the clock run, a second at a time as the player stand-in ticks. */
    private static void seconds(int count) {
        for (int i = 0; i < count; i++) {
            // Moves one second per step, so the play time matches the steps taken: five steps show
            // 00:05.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private boolean playing() {
        // The cover image is hidden once the video plays, so its GONE state is taken as playing.
        return activity.findViewById(R.id.iv_lessonVideo_img).getVisibility() == View.GONE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private void tab(String title) {
        // Idling after the tap lets the tab switch settle before the test looks at the screen.
        Screen.find(activity.findViewById(R.id.mi_lessonVideo_tab), title).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a video in the chapter list, as a finger does. */
    private void tapVideo(int chapter, int video) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_videoList_list);
        // The child is mapped to its flat position among the expanded groups. The view is then
        // picked relative to the first visible row, because getChildAt only indexes views on
        // screen.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(chapter, video));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, video);
        ShadowLooper.idleMainLooper();
    }

    private boolean selected(String videoName) {
        // The current video is the one whose title has the highlight colour; any other colour
        // counts as not selected.
        return Screen.find(activity.findViewById(R.id.elv_videoList_list), videoName).getCurrentTextColor()
                == activity.getResources().getColor(R.color.yellow_F8B62D);
    }

    @Test
    public void playsAndShowsChaptersQuestionsAndIntro() throws Exception {
        open("k1", "申论写作入门", 0);
        StubServerRule.await(this::playing);
        assertEquals("申论写作入门", text(R.id.tv_lessonVideo_title));
        // The buy bar is not shown for this course, unlike the unpaid c102 below.
        assertFalse(activity.findViewById(R.id.rl_videoIntroduction_buy).isShown());
        seconds(5);
        assertEquals("00:05", text(R.id.tv_lessonVideo_playTime));
        // The 10:00 length is why ratingAtTheEndIsStoredThenNextVideoPlays runs 600 seconds to
        // reach the end.
        assertEquals("10:00", text(R.id.tv_lessonVideo_videoTime));
        assertTrue(selected("归纳概括"));
        assertTrue(Screen.texts(root()).containsAll(Arrays.asList("课程表", "问答", "简介", "下载", "申论", "专项出题", "文章写作")));

        // The search climbs from the title text up to the row that holds the test button.
        Screen.up(Screen.find(root(), "专项出题"), R.id.btn_video_test).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("201609271721417481770429", test.getStringExtra("paperTypeId"));

        // The questions tab loads from the server, so the test awaits a known question text.
        tab("问答");
        StubServerRule.await(() -> Screen.find(root(), "第三节的讲义在哪里下载？") != null);

        tab("简介");
        assertTrue(Screen.texts(root()).containsAll(Arrays.asList("王老师", "金牌讲师", "2人已评", "共2课时")));
        Screen.find(root(), "申论写作入门.pdf").performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        // The handout link opens the PDF screen with the file's full address.
        assertEquals("http://127.0.0.1/files/handouts/mh1.pdf", pdf.getStringExtra("fileUrl"));

        // Re-created by the system (the process was dropped): the screen loads the course again and plays.
        activity = controller.recreate().get();
        StubServerRule.await(this::playing);
        // After recreation, the video selected earlier is selected again.
        assertTrue(selected("归纳概括"));
    }

    @Test
    public void startsAtTheRecordedVideoAndResumesWhereLeft() throws Exception {
        // The course record places the user at the second video, stored with 95 seconds played.
        // One second in, the play time therefore reads 01:36.
        open("c104", "结构化面试", 0);
        StubServerRule.await(this::playing);
        assertTrue(selected("人际关系"));
        assertFalse(selected("综合分析"));
        seconds(1);
        assertEquals("01:36", text(R.id.tv_lessonVideo_playTime));

        // One second plus thirty after 95 makes 126, the value the back press must store.
        seconds(30);
        Thread.sleep(300);
        activity.onBackPressed();
        JsonElement[] record = new JsonElement[1];
        // Polls until the record for v1042 moves off 95. record stays null until that row is
        // found, so the row must already be stored.
        StubServerRule.await(() -> {
            stub.server.data.getAsJsonArray("courseRecords").forEach(r -> {
                if (r.getAsJsonObject().get("videoId").getAsString().equals("v1042")) {
                    record[0] = r.getAsJsonObject().get("playedTime");
                }
            });
            return record[0].getAsInt() != 95;
        });
        assertEquals(126, record[0].getAsInt());

        Thread.sleep(300);
        // Reopening resumes at 126 seconds, which is 02:06, so two more seconds show 02:08, and a
        // toast reports the jump.
        open("c104", "结构化面试", 0);
        StubServerRule.await(this::playing);
        seconds(2);
        assertEquals("02:08", text(R.id.tv_lessonVideo_playTime));
        assertEquals("已为您跳转到上次观看的位置", Screen.toast());
    }

    @Test
    public void unpaidCoursePlaysTheFreeChapterAndStopsOthersAfter180s() throws Exception {
        open("c102", "行测系统班", 2);
        // c102 is unpaid, so the buy bar shows with its price.
        assertTrue(activity.findViewById(R.id.rl_videoIntroduction_buy).isShown());
        assertEquals("99", text(R.id.tv_videoIntroduction_price));
        StubServerRule.await(this::playing);
        // The first chapter plays past the 180-second limit (200 seconds reads 03:20) without the
        // black cover, so it is the free one.
        seconds(200);
        assertEquals("03:20", text(R.id.tv_lessonVideo_playTime));
        assertFalse(activity.findViewById(R.id.fl_blackView_mini).isShown());

        tab("课程表");
        // Chapter 1, video 0 is outside the free chapter. The cover must appear at 180 seconds
        // exactly, so 179 leaves it hidden and one more second shows it.
        tapVideo(1, 0);
        assertTrue(selected("片段阅读"));
        seconds(179);
        assertFalse(activity.findViewById(R.id.fl_blackView_mini).isShown());
        seconds(1);
        assertTrue(activity.findViewById(R.id.fl_blackView_mini).isShown());
        assertEquals("试看结束，观看完整版请购买", text(R.id.tv_black_tip_nimi));

        // The buy button starts the pay screen for a result, so its intent is read from the
        // for-result queue.
        activity.findViewById(R.id.tv_videoIntroduction_buy).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("c102", pay.getStringExtra("id"));
    }

    @Test
    public void mobileDataBlocksPlayUntilWifi() throws Exception {
        // The cached flag and a mobile network are both set before opening; with both in place the
        // screen refuses to play and toasts the reason.
        CacheUtils.putBoolean(MyApplication.getContext(), "4G_State", true);
        network(ConnectivityManager.TYPE_MOBILE);
        open("k1", "申论写作入门", 0);
        String blocked = "您现在处于流量状态下，无法播放视频！您可以从设置里打开流量播放开关。";
        StubServerRule.await(() -> blocked.equals(Screen.toast()));
        assertFalse(playing());

        // The toast is reset so that the next check proves the tap toasted again, rather than
        // reading the first toast.
        ShadowToast.reset();
        tapVideo(0, 1);
        assertEquals(blocked, Screen.toast());
        assertFalse(playing());

        // The same tap on Wi-Fi plays at once, with the tapped video selected.
        network(ConnectivityManager.TYPE_WIFI);
        tapVideo(0, 1);
        assertTrue(playing());
        assertTrue(selected("文章写作"));
    }

    @Test
    public void ratingAtTheEndIsStoredThenNextVideoPlays() throws Exception {
        open("k1", "申论写作入门", 0);
        StubServerRule.await(this::playing);
        // 600 seconds reaches the 10:00 end of the video, where the star bar appears.
        seconds(600);
        assertTrue(activity.findViewById(R.id.ll_lessonVideo_star).isShown());
        ((ViewGroup) activity.findViewById(R.id.sv_lessonVideo_score)).getChildAt(3).performClick();
        StubServerRule.await(() -> "感谢您的支持！".equals(Screen.toast()));
        assertEquals(8, stub.server.data.getAsJsonArray("courses").get(2).getAsJsonObject()
                .getAsJsonObject("scores").get("1001").getAsInt());
        assertFalse(activity.findViewById(R.id.ll_lessonVideo_star).isShown());
        // Once the rating is done, the next video in the chapter is selected.
        assertTrue(selected("文章写作"));

        open("k1", "申论写作入门", 2);
        // The reopened screen counts one more rater, and its average includes the new score.
        assertTrue(Screen.texts(root()).containsAll(Arrays.asList("3人已评", "8.7")));
    }

    @Test
    public void liveCourseChatsInsteadOfQuestions() throws Exception {
        open("c101", "公基常识直播精讲", 0);
        StubServerRule.await(this::playing);
        // This course shows a chat tab, and the test awaits a stored chat message on it.
        tab("互动");
        StubServerRule.await(() -> Screen.find(root(), "同学们好，今晚八点开讲") != null);

        activity.findViewById(R.id.rl_videoChat_commit).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty entry is refused with a toast and the dialog stays open. A filled one is sent,
        // shows in the list with the sender's name, and closes the dialog.
        dialog.findViewById(R.id.btn_videoChat_commit).performClick();
        assertEquals("您没有输入任何内容", Screen.toast());
        ((EditText) dialog.findViewById(R.id.et_videoChat_commit)).setText("老师好");
        dialog.findViewById(R.id.btn_videoChat_commit).performClick();
        StubServerRule.await(() -> Screen.find(root(), "老师好") != null);
        assertFalse(dialog.isShowing());
        assertTrue(Screen.texts(root()).contains("小林"));
    }

    @Test
    public void shareReportsThroughItsListener() throws Exception {
        open("k1", "申论写作入门", 0);
        activity.findViewById(R.id.rl_lessonVideo_share).performClick();
        // The share panel is a PopupWindow, found through the application shadow.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // Each of these three buttons reports a cancel through a toast, while the fourth button
        // below shows no toast at all.
        for (int id : new int[]{R.id.btn_sharePop_weibo, R.id.btn_sharePop_qq, R.id.btn_sharePop_qzone}) {
            ShadowToast.reset();
            share.getContentView().findViewById(id).performClick();
            assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        share.getContentView().findViewById(R.id.btn_sharePop_wechat).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
