/*
 * Tests the download screens end to end on the real DownLoadManager with the stub server.
 * freshManager clears the static manager, resets the play flag, signs in and forces Wi-Fi so the
 * dialog allows downloads. The static helpers file and dialog are also used by DownloadRulesTest.
 * One test follows a chapter from the dialog to the overview, the lesson's finished list and the
 * player. The other holds two slow stub routes on latches so that tasks stay in progress while the
 * in-progress screen stops, restarts and deletes them.
 */
package com.lorratix.app.v2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorratix.app.R;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.download.DownLoadDialogFragment;
import com.lorratix.app.download.DownLoadVideoActivity;
import com.lorratix.app.download.DownLoadVideoListActivity;
import com.lorratix.app.download.DownLoadVideoListNowActivity;
import com.lorratix.app.download.DownLoadVideoViewActivity;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lorratix.app.Screen.texts;

/**
 * The V2 download screens (job 2) on download.utils.DownLoadManager: a chapter picked in the live
 * lesson's dialog downloads on Wi-Fi, shows in the overview and the lesson's finished list, and plays;
 * the in-progress list stops, starts and deletes tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends V2Base {

    /** The manager outlives a test (a static of DownLoadService); its files lie on the test's storage. */
    @Before
    public void freshManager() throws Exception {
        Field field = DownLoadService.class.getDeclaredField("downLoadManager");
        field.setAccessible(true);
        field.set(null, null);
        LessonLiveActivity.mVideoPlay = false;
        signIn("13800000001");
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Builds the path where the tests expect finished files: external storage, under
     * filedownloader/user/TEMPDir, named "(id)name", so task 1012 with name 教育学概述.mp4 becomes
     * "(1012)教育学概述.mp4".
     */
    static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), "filedownloader/user/TEMPDir/" + name);
    }

    /**
     * Clicks the lesson's download button and waits until a DownLoadDialogFragment is added; if
     * several are added, reduce keeps the last one in the fragment manager's list.
     */
    static DialogFragment dialog(LessonLiveActivity live) throws Exception {
        live.findViewById(R.id.btn_live_download).performClick();
        StubServerRule.await(() -> live.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DownLoadDialogFragment && f.isAdded()));
        return (DialogFragment) live.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DownLoadDialogFragment && f.isAdded()).reduce((a, b) -> b).get();
    }

    @Test
    public void pickAChapterDownloadItAndPlay() throws Exception {
        // The controller is kept, not just the activity, so the screen can be recreated at the end
        // of the test.
        ActivityController<LessonLiveActivity> controller = LiveLessonTest.controller();
        LessonLiveActivity live = controller.get();
        DialogFragment dialog = dialog(live);
        LiveLessonTest.clickRow(dialog.getDialog().findViewById(R.id.gv_downLoadDialog), 1);
        DownLoadManager manager = DownLoadService.getDownLoadManager();
        StubServerRule.await(() -> manager.getTaskState("1012") == 1);
        // 200000 bytes is the whole chapter the stub serves, so the download ran to the end.
        assertEquals(200000, file("(1012)教育学概述.mp4").length());

        // The dialog is opened again through the helper, and its tv_downloadDialog_ram1 link
        // starts the download overview; the recorded intent is then used to build that screen.
        dialog(live).getDialog().findViewById(R.id.tv_downloadDialog_ram1).performClick();
        Intent next = shadowOf(live).getNextStartedActivity();
        DownLoadVideoActivity overview = Robolectric.buildActivity(DownLoadVideoActivity.class, next).setup().get();
        ListView lessons = overview.findViewById(R.id.aelv_downLoadVideo_list);
        assertEquals(Arrays.asList("教育学精讲", "授课老师 李老师"), texts(lessons.getAdapter().getView(0, null, lessons)));

        LiveLessonTest.clickRow(lessons, 0);
        DownLoadVideoListActivity done = Robolectric.buildActivity(DownLoadVideoListActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        ListView videos = done.findViewById(R.id.lv_downLoadVideoList_list);
        // The size label comes from 200000 bytes: 200000 / 1048576 ≈ 0.19, shown as 0.19M for both
        // downloaded and total.
        assertEquals(Arrays.asList("教育学概述", "下载完成 0.19M/0.19M"), texts(videos.getAdapter().getView(0, null, videos)));

        LiveLessonTest.clickRow(videos, 0);
        Intent play = shadowOf(done).getNextStartedActivity();
        assertEquals(DownLoadVideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player receives only the file name as its uri extra, not a full path.
        assertEquals("(1012)教育学概述.mp4", play.getStringExtra("uri"));
        // Building the player with that intent checks that it starts with these extras.
        Robolectric.buildActivity(DownLoadVideoViewActivity.class, play).setup();

        // A sheet open when the lesson screen is re-created closes.
        dialog(live);
        LessonLiveActivity again = controller.recreate().get();
        // Pending fragment work runs only when the main looper idles, so the check below would
        // otherwise still see the old fragments.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DownLoadDialogFragment));
    }

    @Test
    public void stopStartAndDeleteInProgress() throws Exception {
        // Each latch blocks its stub route until it is counted down, which keeps a download in
        // progress for as long as the test needs.
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        stub.server.route("/slow/1.mp4", call -> {
            first.await();
            return new byte[50000];
        });
        stub.server.route("/slow/2.mp4", call -> {
            second.await();
            return new byte[50000];
        });
        try {
            DownLoadManager manager = DownLoadService.getDownLoadManager();
            manager.addTask(context(), "901", stub.server.base() + "/slow/1.mp4", "第一讲.mp4", "101", "", "教育学精讲", "李老师");
            DownLoadVideoListNowActivity now = Robolectric.buildActivity(DownLoadVideoListNowActivity.class,
                    new Intent().putExtra("lessonId", "101")).setup().get();
            ListView list = now.findViewById(R.id.lv_downLoadVideoListNow_list);
            assertEquals("第一讲", texts(list.getAdapter().getView(0, null, list)).get(0));

            // Stop is pressed while the first route is still blocked, so the task cannot have
            // finished on its own before the check.
            now.findViewById(R.id.btn_download_stop).performClick();
            assertFalse(manager.getTaskInfo("901").isOnDownloading());
            // Releasing the route and then pressing start lets the task run to completion; 50000
            // bytes is the full body.
            first.countDown();
            now.findViewById(R.id.btn_download_start).performClick();
            StubServerRule.await(() -> manager.getTaskState("901") == 1);
            assertEquals(50000, file("(901)第一讲.mp4").length());

            manager.addTask(context(), "902", stub.server.base() + "/slow/2.mp4", "第二讲.mp4", "101", "", "教育学精讲", "李老师");
            ((CheckBox) now.findViewById(R.id.cb_choise_now)).setChecked(true);
            // The check is that task 902 is not downloading once choose mode is on.
            assertFalse(manager.getTaskInfo("902").isOnDownloading());
            ((CheckBox) now.findViewById(R.id.btn_downloadNow_all)).setChecked(true);
            now.findViewById(R.id.btn_downloadNow_delete).performClick();
            // Select all plus delete removes the unfinished task 902 (state -1), while the
            // finished task 901 keeps state 1.
            assertEquals(Arrays.asList(-1, 1), Arrays.asList(manager.getTaskState("902"), manager.getTaskState("901")));
            assertTrue(now.isFinishing());
        } finally {
            // Both latches are released even on failure, so no stub handler stays blocked after
            // the test.
            first.countDown();
            second.countDown();
        }
    }
}
