/*
 * Tests LessonLiveActivity, started with the extras its code reads and fed by the stub server.
 * controller waits until both the chapter list and the intro have arrived before returning; open
 * and clickRow are also used by the download tests. freshStatics resets the two statics the
 * activity sets when a chapter plays, since they would otherwise carry over between tests. The
 * tests cover the intro, chapter play and its record on the server, the buy flow, share for
 * signed-in users only, the interact tab, and the return to login for an account the server does
 * not know.
 */
package com.lorratix.app.v2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.activity.LoginActivity;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;
import static com.lorratix.app.Screen.toast;

/**
 * The live lesson (job 1), opened with the extras its own code reads: intro and chapters from the
 * server, a free chapter plays through the player stand-in and is recorded as watched, a paid one of
 * an unbought lesson asks to buy; buy opens PayActivity with the extras it reads; share (signed in
 * only) and the interact tab. (The download dialog: DownloadTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLessonTest extends V2Base {

    @Before
    public void freshStatics() {
        // Playing a chapter sets mVideoPlay and url, and both assertions below depend on starting
        // from false and null.
        LessonLiveActivity.mVideoPlay = false;
        LessonLiveActivity.url = null;
    }

    static LessonLiveActivity open() throws Exception {
        return controller().get();
    }

    static ActivityController<LessonLiveActivity> controller() throws Exception {
        // imgUrl is empty, so no image address is given.
        Intent intent = new Intent(context(), LessonLiveActivity.class).putExtra("lessonId", "101")
                .putExtra("lessonname", "教育学精讲").putExtra("lessonrmb", "30.00").putExtra("listenernum", "320")
                .putExtra("state", "未购买").putExtra("imgUrl", "");
        ActivityController<LessonLiveActivity> controller = Robolectric.buildActivity(LessonLiveActivity.class, intent).setup();
        LessonLiveActivity live = controller.get();
        ListView videos = live.findViewById(R.id.lv_live_lessonList1);
        // The chapter adapter and the intro text both arrive asynchronously from the stub; waiting
        // on only one of them would let the assertions race the other.
        StubServerRule.await(() -> videos.getAdapter() != null && text(live.getWindow().getDecorView(), R.id.tv_introduce).length() > 0);
        return controller;
    }

    static void clickRow(ListView list, int position) {
        // The row view is built from the adapter rather than taken from the list, so this works
        // before the list is laid out; position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void chaptersIntroPlayAndBuy() throws Exception {
        signIn("13800000001");
        LessonLiveActivity live = open();
        View root = live.getWindow().getDecorView();
        // The extras show up with text added around them: the listener count 320 inside a label,
        // and the price 30.00 with a currency sign and a suffix.
        assertEquals(Arrays.asList("教育学精讲", "观看人数320人", "￥30.00听课保证金", "教育学核心考点", "十年教育学教学"),
                Arrays.asList(text(root, R.id.tv_live_title), text(root, R.id.iv_live_liveNumber),
                        text(root, R.id.btn_live_buy), text(root, R.id.tv_introduce), text(root, R.id.tv_introduce_teacher)));
        ListView live1 = live.findViewById(R.id.lv_live_lessonList);
        ListView videos = live.findViewById(R.id.lv_live_lessonList1);
        // lv_live_lessonList holds 1 row and lv_live_lessonList1 holds the 2 chapters.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(live1.getAdapter().getCount(), videos.getAdapter().getCount()));
        assertEquals(Arrays.asList("课时1: 教育学概述", "25:00"), texts(videos.getAdapter().getView(0, null, videos)));

        clickRow(videos, 0);
        // This array is the stub's live data, so the await below sees the server record the
        // chapter once the request arrives.
        JsonArray watched = stub.server.data.getAsJsonObject("v2Users").getAsJsonObject("13800000001").getAsJsonArray("readChapters");
        StubServerRule.await(() -> watched.size() > 0);
        assertEquals("[1012]", watched.toString());
        assertTrue(LessonLiveActivity.mVideoPlay);
        assertTrue(LessonLiveActivity.url.endsWith("/files/v2/chapter/1012.mp4"));

        // Chapter 2 is paid and the lesson's state extra is unbought, so the click gives a buy
        // prompt and the play flag stays false.
        clickRow(videos, 1);
        assertEquals("如果您喜欢该课程，请先购买", toast());
        assertFalse(LessonLiveActivity.mVideoPlay);

        live.findViewById(R.id.btn_live_buy).performClick();
        Intent pay = shadowOf(live).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // PayActivity gets the lesson's name, price and id from the screen's own extras.
        assertEquals(Arrays.asList("教育学精讲", "30.00", "101"),
                Arrays.asList(pay.getStringExtra("name"), pay.getStringExtra("price"), pay.getStringExtra("id")));
    }

    @Test
    public void shareAndInteract() throws Exception {
        LessonLiveActivity live = open();
        // Share is tried first while signed out and must start LoginActivity.
        live.findViewById(R.id.btn_live_share).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        signIn("13800000001");
        live.findViewById(R.id.btn_live_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.iv_share_qq).performClick();
        // Choosing QQ reports a cancelled share and closes the popup.
        assertEquals("分享取消！", toast());
        assertFalse(share.isShowing());

        live.findViewById(R.id.btn_view_interact).performClick();
        // The interact button moves the pager to page index 2.
        assertEquals(2, ((ViewPager) live.findViewById(R.id.vp_live_general)).getCurrentItem());
        View faces = live.findViewById(R.id.chat_face_container);
        live.findViewById(R.id.iv_instract_face).performClick();
        assertTrue(faces.isShown());
        live.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // the manifest's, not applied here
        // Back first hides the open emoji panel, and the activity must not finish.
        live.onBackPressed();
        assertFalse(faces.isShown());
        assertFalse(live.isFinishing());
    }

    @Test
    public void unknownAccountLogsInAgain() throws Exception {
        // Stores an account the stub does not know and leaves out imgUrl; the activity must finish
        // and start LoginActivity.
        CacheUtils.putString(context(), "User_Name", "13900000000");
        Intent intent = new Intent(context(), LessonLiveActivity.class).putExtra("lessonId", "101")
                .putExtra("lessonname", "教育学精讲").putExtra("lessonrmb", "30.00").putExtra("listenernum", "320").putExtra("state", "未购买");
        LessonLiveActivity live = Robolectric.buildActivity(LessonLiveActivity.class, intent).setup().get();
        StubServerRule.await(live::isFinishing);
        assertTrue(live.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }
}
