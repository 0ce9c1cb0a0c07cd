/*
 * Tests the download engine and the lists built on it under Robolectric. setUp resets the engine,
 * signs user 1001 in, reports Wi-Fi and fetches the stub video's bytes once to compare against.
 * Tests seed rows with MineSetup.storeTask and then call freshEngine, taking tasks from the
 * manager it returns. runToEnd runs one stored task on a fresh manager until it succeeds or fails.
 * The list tests build DownLoadVideoListNowActivity and read its ListView adapter and rows.
 */
package com.lorratix.app.mine;

import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.Screen;
import com.lorratix.app.activity.DownLoadVideoListNowActivity;
import com.lorratix.app.activity.MyCourseActivity;
import com.lorratix.app.activity.MyLessonActivity;
import com.lorratix.app.download.utils.dbcontrol.DataKeeper;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.DownloadStatus;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListener;
import com.lorratix.app.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The download engine's rules: a stopped download resumes from the bytes it has (a Range request
 * appended to the file), a finished file whose size is not the stored size is deleted and the task
 * fails, a task starts from the "downloading" list on Wi-Fi only, and the lists are the signed-in
 * user's.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private String url;
    private byte[] bytes;

    @Before
    public void setUp() throws Exception {
        // The engine is reset before signing in, so no task left over from an earlier test is
        // loaded.
        MineSetup.freshEngine();
        Screen.signIn(stub.server, "1001");
        MineSetup.network(ConnectivityManager.TYPE_WIFI);
        url = stub.server.base() + "/files/video/mv1.mp4";
        // The served bytes are the reference for every size and content check below.
        bytes = MineSetup.fetch(url);
    }

    /**
     * Status is read from the manager's own task object, not the stored copy passed in. The wait
     * accepts either success or failure, so a test that expects failure still ends.
     */
    private SQLDownLoadInfo runToEnd(SQLDownLoadInfo stored) throws Exception {
        DownloadManagerNew manager = MineSetup.freshEngine();
        SQLDownLoadInfo task = manager.getDownloadInfo(stored.getTaskID());
        manager.startDownload(task);
        StubServerRule.await(() -> task.getDownloadStatus() == DownloadStatus.STATUS_SUC
                || task.getDownloadStatus() == DownloadStatus.STATUS_FAILED);
        return task;
    }

    @Test
    public void resumesFromTheBytesItHas() throws Exception {
        // The stored full size equals the served length. Only the first 5000 bytes are written and
        // recorded as downloaded, so a resume must fetch just the rest, bytes.length minus 5000.
        SQLDownLoadInfo stored = MineSetup.storeTask("1001", "c1", "mv1", url, DownloadStatus.STATUS_STOP, bytes.length);
        try (FileOutputStream out = new FileOutputStream(stored.getFilePath())) {
            out.write(bytes, 0, 5000);
        }
        stored.setDownloadSize(5000);
        DataKeeper.getKeeper(null).updateDownloadInfo(stored);

        SQLDownLoadInfo task = runToEnd(stored);
        assertEquals(DownloadStatus.STATUS_SUC, task.getDownloadStatus());
        // The file must match the served bytes exactly, which shows the first 5000 bytes were kept
        // and the rest appended.
        assertArrayEquals(bytes, Files.readAllBytes(new File(task.getFilePath()).toPath()));
        SQLDownLoadInfo row = DataKeeper.getKeeper(null).getUserDownLoadInfo("1001").get(0);
        assertEquals(Arrays.asList(DownloadStatus.STATUS_SUC, (long) bytes.length),
                Arrays.asList(row.getDownloadStatus(), row.getDownloadSize()));
    }

    @Test
    public void sizeMismatchDeletesTheFile() throws Exception {
        // The stored size is 100 bytes larger than what the server sends, so the finished file
        // cannot match it.
        SQLDownLoadInfo stored = MineSetup.storeTask("1001", "c1", "mv1", url, DownloadStatus.STATUS_STOP, bytes.length + 100);

        SQLDownLoadInfo task = runToEnd(stored);
        assertEquals(DownloadStatus.STATUS_FAILED, task.getDownloadStatus());
        assertFalse(new File(task.getFilePath()).exists());
        assertEquals(DownloadStatus.STATUS_FAILED, DataKeeper.getKeeper(null).getUserDownLoadInfo("1001").get(0).getDownloadStatus());
    }

    @Test
    public void startsOnWifiOnly() throws Exception {
        MineSetup.storeTask("1001", "c1", "mv1", url, DownloadStatus.STATUS_STOP, 0);
        DownloadManagerNew manager = MineSetup.freshEngine();
        SQLDownLoadInfo task = manager.getDownloadInfo("mv1");
        DownLoadVideoListNowActivity activity = Robolectric.buildActivity(DownLoadVideoListNowActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_downLoadVideoListNow_list);
        assertEquals(1, list.getAdapter().getCount());

        // On mobile data, tapping the row must only show the toast; the task stays stopped.
        MineSetup.network(ConnectivityManager.TYPE_MOBILE);
        list.getChildAt(0).findViewById(R.id.rl_download_view).performClick();
        StubServerRule.settle();
        assertEquals("您当前处于非wifi状态，无法开始下载", Screen.toast());
        assertEquals(DownloadStatus.STATUS_STOP, task.getDownloadStatus());

        MineSetup.network(ConnectivityManager.TYPE_WIFI);
        list.getChildAt(0).findViewById(R.id.rl_download_view).performClick();
        // On Wi-Fi the same tap runs the task to success, and the finished task leaves the
        // downloading list.
        StubServerRule.await(() -> task.getDownloadStatus() == DownloadStatus.STATUS_SUC);
        assertEquals(DownloadStatus.STATUS_SUC, task.getDownloadStatus());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewItem() throws Exception {
        MineSetup.storeTask("1001", "c1", "mv1", url, DownloadStatus.STATUS_STOP, 0);
        MineSetup.storeTask("1001", "c1", "mv2", url, DownloadStatus.STATUS_STOP, 0);
        MineSetup.freshEngine();
        DownLoadVideoListNowActivity activity = Robolectric.buildActivity(DownLoadVideoListNowActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_downLoadVideoListNow_list);
        View row = list.getChildAt(0);
        SQLDownLoadInfo first = (SQLDownLoadInfo) list.getAdapter().getItem(0);
        SQLDownLoadInfo second = (SQLDownLoadInfo) list.getAdapter().getItem(1);
        // The list hands the first row's view to the second item, as scrolling does.
        list.getAdapter().getView(1, row, list);
        for (DownloadTaskListener listener : first.getListenerMap().values()) {
            listener.onStop();
        }
        assertEquals(second.getFileName(), ((TextView) row.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void itemsFinishedOrCancelledBeforeTheirRowIsDrawnLeaveTheList() throws Exception {
        for (String video : new String[]{"mv1", "mv2", "mv3"}) {
            MineSetup.storeTask("1001", "c1", video, url, DownloadStatus.STATUS_STOP, 0);
        }
        MineSetup.freshEngine();
        // The screen is only created, not yet shown, so two items can be cancelled and finished
        // before any row is drawn. Only mv3 may remain once the screen becomes visible.
        ActivityController<DownLoadVideoListNowActivity> screen = Robolectric.buildActivity(DownLoadVideoListNowActivity.class).create();
        ListView list = (ListView) screen.get().findViewById(R.id.lv_downLoadVideoListNow_list);
        ((SQLDownLoadInfo) list.getAdapter().getItem(0)).setDownloadStatus(DownloadStatus.STATUS_CANCEL);
        ((SQLDownLoadInfo) list.getAdapter().getItem(1)).setDownloadStatus(DownloadStatus.STATUS_SUC);
        screen.start().resume().visible();
        StubServerRule.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1_视频mv3.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
    }

    /**
     * Builds a new downloading screen for whichever user is signed in now and counts its rows.
     */
    private static int downloading() {
        DownLoadVideoListNowActivity activity = Robolectric.buildActivity(DownLoadVideoListNowActivity.class).setup().get();
        return ((ListView) activity.findViewById(R.id.lv_downLoadVideoListNow_list)).getAdapter().getCount();
    }

    @Test
    public void listsAreTheSignedInUsers() throws Exception {
        // User 1001 has one finished video in course k1. User 1002 has a finished video in k1 and
        // a stopped one in c104.
        MineSetup.storeTask("1001", "k1", "v1031", url, DownloadStatus.STATUS_SUC, bytes.length);
        MineSetup.storeTask("1002", "k1", "v1032", url, DownloadStatus.STATUS_SUC, bytes.length);
        MineSetup.storeTask("1002", "c104", "v1041", url, DownloadStatus.STATUS_STOP, 0);
        MineSetup.storeCourse("1001", "k1", "申论写作入门");
        MineSetup.storeCourse("1002", "k1", "申论写作入门");
        MineSetup.freshEngine();

        MyLessonActivity myLesson = Robolectric.buildActivity(MyLessonActivity.class).setup().get();
        RecyclerView courses = (RecyclerView) myLesson.findViewById(R.id.rv_myLesson_list);
        StubServerRule.await(() -> courses.getChildCount() > 0);
        // 1001 sees one downloaded video in k1 and nothing downloading.
        assertEquals(Arrays.asList("申论写作入门", "已下载1个视频", "没有更多了"), Screen.texts(courses));
        assertEquals(0, downloading());

        // After switching to 1002, the downloading list holds only that user's stopped v1041.
        Screen.signIn(stub.server, "1002");
        assertEquals(1, downloading());
        MyCourseActivity myCourse = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        // The course screen for 1002 shows its empty state.
        StubServerRule.await(() -> myCourse.findViewById(R.id.nodata).isShown());
        assertEquals("快去购买几门课程吧！", ((TextView) myCourse.findViewById(R.id.tv_nodata)).getText().toString());
    }
}
