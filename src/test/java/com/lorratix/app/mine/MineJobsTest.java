/*
 * Drives the Me-tab screens under Robolectric against the stub server. Each test builds an
 * activity from the intent the app would send, waits with StubServerRule.await for work that
 * finishes off the main thread, clicks views, and then checks the screen, the download engine and
 * the files on disk. setUp rebuilds the download engine, signs in user 1001, reports a Wi-Fi
 * connection and mounts external storage with free space, so engine singletons from one test do
 * not carry into the next. Navigation is checked by taking the next started intent from the source
 * activity's shadow and building the target from that same intent, because Robolectric records the
 * start but does not perform it.
 */
package com.lorratix.app.mine;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lidong.pdf.util.SDCardUtils;
import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.StubServerRule;
import com.lorratix.app.activity.DownLoadVideoListActivity;
import com.lorratix.app.activity.DownLoadVideoListNowActivity;
import com.lorratix.app.activity.DownLoadVideoViewActivity;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyCourseActivity;
import com.lorratix.app.activity.MyHandoutsActivity;
import com.lorratix.app.activity.MyLessonActivity;
import com.lorratix.app.activity.PDFActivity;
import com.lorratix.app.activity.RecentWatchActivity;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.DownloadStatus;
import com.lorratix.app.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab's jobs, each started as the app starts it, with the stub server behind: pick videos
 * to download in the lesson player, my downloads (finished and downloading), my courses, recent
 * watch, my handouts and the handout PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Holds the stub server that sign-in talks to and whose base URL the seeded download tasks
     * point at.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The engine built in setUp; tests ask it for stored download rows to check what a click added
     * or removed.
     */
    private DownloadManagerNew manager;

    @Before
    public void setUp() throws Exception {
        // Rebuilt first because its static singletons survive between tests in the same JVM;
        // freshEngine nulls them by reflection and runs init and initDownloadLesson again.
        manager = MineSetup.freshEngine();
        Screen.signIn(stub.server, "1001");
        // Wi-Fi is the connection the download buttons accept; the lesson-player test switches to
        // mobile to see the refusal and then switches back.
        MineSetup.network(ConnectivityManager.TYPE_WIFI);
        // Marks external storage as mounted with free blocks, so download paths on external
        // storage can be written.
        MineSetup.freeStorage();
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity has read its intent
     * extras and laid out its views.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes one intent off Robolectric's queue of started activities, so two calls read two
     * successive starts. If nothing was started the intent is null and the test fails on
     * getComponent.
     */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The whole window's view tree, so text lookups also reach fragments added after the layout
     * was inflated.
     */
    private static View decor(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void pickVideosToDownloadInTheLessonPlayer() throws Exception {
        // The extras the player reads: lesson id k1, its title for the downloaded-course row, and
        // fragment type 0.
        Intent intent = new Intent(MineSetup.context(), LessonVideoActivity.class);
        intent.putExtra("lessonId", "k1");
        intent.putExtra("lessonName", "申论写作入门");
        intent.putExtra("fragType", 0);
        LessonVideoActivity player = open(LessonVideoActivity.class, intent);
        // The video list loads from the server asynchronously; a video title appearing means the
        // list is ready before the download panel is opened.
        StubServerRule.await(() -> Screen.find(decor(player), "归纳概括") != null);
        MineSetup.click(decor(player), "下载");
        // The download panel is added after the click, so its RecyclerView may not exist yet;
        // waiting avoids casting a null view.
        StubServerRule.await(() -> player.findViewById(R.id.rcv_download_content) != null);
        RecyclerView rows = (RecyclerView) player.findViewById(R.id.rcv_download_content);
        // One row per video, two here. Screen.texts reads each row's title and then its state, in
        // row order.
        StubServerRule.await(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("归纳概括", "未下载", "文章写作", "未下载"), Screen.texts(rows));

        // On a mobile connection, "download all" only shows the refusal toast, and the rows keep
        // their state.
        MineSetup.network(ConnectivityManager.TYPE_MOBILE);
        player.findViewById(R.id.ll_download_all).performClick();
        assertEquals("您当前处于移动网络或未联网的状态下，无法下载!!", Screen.toast());
        MineSetup.network(ConnectivityManager.TYPE_WIFI);
        player.findViewById(R.id.ll_download_all).performClick();
        // Downloads run in the background against the stub server, so the test waits until both
        // rows read as downloaded.
        StubServerRule.await(() -> Screen.texts(rows).equals(Arrays.asList("归纳概括", "已下载", "文章写作", "已下载")));
        assertEquals(Arrays.asList("归纳概括", "已下载", "文章写作", "已下载"), Screen.texts(rows));
        // Kept in a local because after cancelling, the row is gone but its file path is still
        // needed for the existence check.
        SQLDownLoadInfo first = manager.getDownloadInfo("v1031");
        // 24576 bytes is the size of the file the server serves for the first video, so the whole
        // body reached the stored path.
        assertEquals(24576, new File(first.getFilePath()).length());
        // Downloading also stores a course row for user 1001 that carries the lessonName extra.
        assertEquals("申论写作入门", manager.getDownloadsLessonByUserId("1001").get(0).getLessonName());

        // Cancel all removes each task's row and deletes its file, and the rows go back to not
        // downloaded.
        player.findViewById(R.id.ll_cancel_all).performClick();
        StubServerRule.await(() -> Screen.texts(rows).equals(Arrays.asList("归纳概括", "未下载", "文章写作", "未下载")));
        assertEquals(Arrays.asList("归纳概括", "未下载", "文章写作", "未下载"), Screen.texts(rows));
        assertNull(manager.getDownloadInfo("v1031"));
        assertFalse(new File(first.getFilePath()).exists());
        player.findViewById(R.id.tv_finish).performClick();
        // Closing the panel is a fragment transaction; idling the main looper runs it before
        // checking that the container is empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(player.getSupportFragmentManager().findFragmentById(R.id.fl_download_content));
    }

    @Test
    public void myDownloads() throws Exception {
        // Seeds a finished task at STATUS_SUC with the full size, then writes the server's real
        // bytes to its path, so the local file matches what a download would leave.
        SQLDownLoadInfo done = MineSetup.storeTask("1001", "k1", "v1031", stub.server.base() + "/files/video/mv1.mp4",
                DownloadStatus.STATUS_SUC, 24576);
        try (FileOutputStream out = new FileOutputStream(done.getFilePath())) {
            out.write(MineSetup.fetch(done.getUrl()));
        }
        // A stopped task with size 0 belongs in the downloading list, not the finished one.
        MineSetup.storeTask("1001", "k1", "v1032", stub.server.base() + "/files/video/mv2.mp4", DownloadStatus.STATUS_STOP, 0);
        MineSetup.storeCourse("1001", "k1", "申论写作入门");
        // Rebuilt after seeding, so init and initDownloadLesson run over the rows just stored.
        MineSetup.freshEngine();

        MyLessonActivity myLesson = open(MyLessonActivity.class, new Intent());
        RecyclerView courses = (RecyclerView) myLesson.findViewById(R.id.rv_myLesson_list);
        StubServerRule.await(() -> courses.getChildCount() > 0);
        // Only the finished task is counted: one video, even though the course has two stored
        // tasks.
        assertTrue(Screen.texts(courses).containsAll(Arrays.asList("申论写作入门", "已下载1个视频")));
        courses.getChildAt(0).findViewById(R.id.ll_downloadListItem_layout).performClick();
        DownLoadVideoListActivity videos = open(DownLoadVideoListActivity.class, next(myLesson, DownLoadVideoListActivity.class));
        ListView videoList = (ListView) videos.findViewById(R.id.lv_downLoadVideoListNow_list);
        // Only the finished video is listed, named by storeTask's pattern of 1_视频 plus the video
        // id plus .mp4.
        StubServerRule.await(() -> videoList.getChildCount() == 1);
        assertTrue(Screen.texts(videoList).contains("1_视频v1031.mp4"));
        videoList.getChildAt(0).findViewById(R.id.rl_downloadListItem_layout).performClick();
        Intent play = next(videos, DownLoadVideoViewActivity.class);
        // The local player gets the file path as its "uri" extra, not the server URL.
        assertEquals(done.getFilePath(), play.getStringExtra("uri"));
        assertFalse(open(DownLoadVideoViewActivity.class, play).isFinishing());
        // Deleting takes effect at once, with no await: the adapter empties and the file is
        // removed.
        videoList.getChildAt(0).findViewById(R.id.tv_downloadListItem_delete).performClick();
        assertEquals(0, videoList.getAdapter().getCount());
        assertFalse(new File(done.getFilePath()).exists());

        myLesson.findViewById(R.id.tv_myLesson_downloadNow).performClick();
        DownLoadVideoListNowActivity now = open(DownLoadVideoListNowActivity.class, next(myLesson, DownLoadVideoListNowActivity.class));
        ListView nowList = (ListView) now.findViewById(R.id.lv_downLoadVideoListNow_list);
        StubServerRule.await(() -> nowList.getChildCount() == 1);
        // The stopped task shows the paused state.
        assertTrue(Screen.texts(nowList).containsAll(Arrays.asList("1_视频v1032.mp4", "已暂停")));
        ((ViewGroup) nowList.getChildAt(0)).getChildAt(0).performClick();
        // The click on the row's first child removes the task; idling runs the queued main-thread
        // work before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, nowList.getAdapter().getCount());
        assertNull(manager.getDownloadInfo("v1032"));
    }

    @Test
    public void myCoursesOpenThePlayer() throws Exception {
        MyCourseActivity activity = open(MyCourseActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_myCourse_list);
        // User 1001's course list from the server has two entries.
        StubServerRule.await(() -> list.getChildCount() == 2);
        assertTrue(Screen.texts(list).containsAll(Arrays.asList("申论写作入门", "结构化面试")));
        MineSetup.click(list, "结构化面试");
        // The course id c104 travels as the player's lessonId extra, the same key the
        // lesson-player test sets by hand.
        assertEquals("c104", next(activity, LessonVideoActivity.class).getStringExtra("lessonId"));
    }

    @Test
    public void recentWatchOpensThePlayer() throws Exception {
        RecentWatchActivity activity = open(RecentWatchActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_recentWatch_list);
        // Recent watch holds one entry, the same course the player opens with c104.
        StubServerRule.await(() -> list.getChildCount() == 1);
        MineSetup.click(list, "结构化面试");
        assertEquals("c104", next(activity, LessonVideoActivity.class).getStringExtra("lessonId"));
    }

    @Test
    public void handoutOpensAsPdfAndShares() throws Exception {
        MyHandoutsActivity handouts = open(MyHandoutsActivity.class, new Intent());
        RecyclerView list = (RecyclerView) handouts.findViewById(R.id.rv_myHandouts_list);
        StubServerRule.await(() -> list.getChildCount() > 0);
        MineSetup.click(list, "申论写作入门");
        Intent intent = next(handouts, PDFActivity.class);
        // The PDF title passed on is the course title with a handout suffix.
        assertEquals("申论写作入门讲义", intent.getStringExtra("pdfName"));

        PDFActivity pdf = open(PDFActivity.class, intent);
        // PDFActivity shows a loading dialog while it fetches the file. It is captured right after
        // opening, so the await watches that dialog and not a later one.
        Dialog loading = ShadowDialog.getLatestDialog();
        StubServerRule.await(() -> !loading.isShowing());
        // The cache file name is the MD5 of fileUrl plus .pdf, under the first storage path's
        // download/pdf, so the same URL always maps to the same file.
        File cached = new File(SDCardUtils.getPaths(MineSetup.context()).get(0) + "download/pdf",
                Utils.getMD5(intent.getStringExtra("fileUrl")) + ".pdf");
        assertTrue(cached.exists());
        // The PDF view's first child is the page list; the served handout has two pages.
        ListView pages = (ListView) ((ViewGroup) pdf.findViewById(R.id.pdfView)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        pdf.findViewById(R.id.rl_pdf_share).performClick();
        // The share popup is tracked by the application's shadow, not the activity's.
        PopupWindow popup = shadowOf((android.app.Application) MineSetup.context()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_sharePop_email).performClick();
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        // The email button starts a chooser; the real send intent is wrapped in its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "application/pdf"), Arrays.asList(email.getAction(), email.getType()));
        // The PDF file is attached as the stream.
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
