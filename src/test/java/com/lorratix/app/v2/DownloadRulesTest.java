/*
 * Tests the download rules through the real DownLoadManager against the stub server. Each test
 * first drops the manager that DownLoadService keeps in a static field and signs in, then works
 * either through the live lesson's download dialog, via pick, or on the manager directly, via
 * download. The download helper writes a partial file to the path the manager writes to, so the
 * final bytes show whether the manager resumed or started over. The last test ticks rows of the
 * finished list around a delete to check which task each tick lands on.
 */
package com.lorratix.app.v2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorratix.app.StubServerRule;
import com.lorratix.app.R;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.download.DownLoadVideoListActivity;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;
import com.lorratix.app.download.utils.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.lorratix.app.Screen.toast;

/**
 * The rules of the V2 download: the dialog queues a chapter only on Wi-Fi, only with a video, not
 * when locked (stateid 6) and not twice; the manager resumes from the bytes it has when breakpoints
 * are on (else starts over), a delete drops the file and the stored task, and a tick in the finished
 * list stays with the task its row showed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends V2Base {

    private DownLoadManager manager;

    @Before
    public void freshManager() throws Exception {
        // The field is private and static, so reflection is the only way to clear it; without
        // this, tasks queued by an earlier test would still be in the manager fetched below.
        Field field = DownLoadService.class.getDeclaredField("downLoadManager");
        field.setAccessible(true);
        field.set(null, null);
        // mVideoPlay is a static of the activity and carries over between tests unless it is
        // reset.
        LessonLiveActivity.mVideoPlay = false;
        signIn("13800000001");
        manager = DownLoadService.getDownLoadManager();
    }

    /**
     * Each refusal is seen only as a toast, so this returns the latest toast after the click; a
     * click that queues a task may leave an older toast in place, which is why the queuing call
     * below ignores the result.
     */
    private String pick(LessonLiveActivity live, int row) throws Exception {
        ListView chapters = DownloadTest.dialog(live).getDialog().findViewById(R.id.gv_downLoadDialog);
        LiveLessonTest.clickRow(chapters, row);
        return toast();
    }

    @Test
    public void dialogQueuesOnlyWhatMayBeDownloaded() throws Exception {
        LessonLiveActivity live = LiveLessonTest.open();
        // On mobile data, row 1 is refused for the network alone; the same row is queued later on
        // Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("您当前处于移动网络或未联网的状态下，无法下载!", pick(live, 1));
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi, row 0 (no video) and row 2 (locked) are refused with their own messages, and
        // the count check shows that neither was queued.
        assertEquals("敬请期待!", pick(live, 0));
        assertEquals("如果您喜欢该课程,请先缴纳听课保证金!", pick(live, 2));
        assertEquals(0, manager.getAllTask().size());
        pick(live, 1);
        assertEquals(1, manager.getAllTask().size());
        // A second pick of the chapter just queued is refused as already downloading or done.
        assertEquals("课程正在下载或者已经下载完成!", pick(live, 1));
    }

    /**
     * Seeds the target file with partial, sets the breakpoint mode, queues chapter 1012 from the
     * stub and waits for state 1, which these tests treat as finished; it returns what ended up on
     * disk.
     */
    private byte[] download(boolean breakpoint, byte[] partial) throws Exception {
        File file = DownloadTest.file("(1012)教育学概述.mp4");
        // FileOutputStream does not create missing directories, so the TEMPDir folders are made
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(partial);
        }
        manager.setSupportBreakpoint(breakpoint);
        manager.addTask(context(), "1012", stub.server.base() + "/files/v2/chapter/1012.mp4", "教育学概述.mp4",
                "101", "", "教育学精讲", "李老师");
        StubServerRule.await(() -> manager.getTaskState("1012") == 1);
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void resumesWithBreakpointsAndDeleteForgetsTheTask() throws Exception {
        // The bytes the test expects the stub to serve for this chapter: byte i holds (byte) i, so
        // the values wrap every 256 bytes.
        byte[] whole = new byte[200000];
        for (int i = 0; i < whole.length; i++) {
            whole[i] = (byte) i;
        }
        byte[] partial = new byte[5000];
        Arrays.fill(partial, (byte) 7);
        // With breakpoints, the first 5000 bytes must still be the seeded 7s and the other 195000
        // must match whole from offset 5000, so 5000 + 195000 = 200000. This shows that only the
        // remainder was fetched and appended.
        byte[] resumed = download(true, partial);
        assertEquals(whole.length, resumed.length);
        assertArrayEquals(partial, Arrays.copyOf(resumed, 5000));
        assertArrayEquals(Arrays.copyOfRange(whole, 5000, whole.length), Arrays.copyOfRange(resumed, 5000, whole.length));

        TaskInfo task = manager.getTaskInfo("1012");
        // deleteTaskList takes a mutable list; after the delete the file itself must be gone, not
        // just the task.
        manager.deleteTaskList(new ArrayList<>(Collections.singletonList(task)), null);
        assertFalse(DownloadTest.file("(1012)教育学概述.mp4").exists());
        // Without breakpoints the same seeded file is overwritten, so the result equals whole and
        // none of the 7s are left.
        assertArrayEquals(whole, download(false, partial));

        manager.deleteTaskList(new ArrayList<>(Collections.singletonList(manager.getTaskInfo("1012"))), null);
        // Switching to another user and back makes the manager read its stored tasks again, so a
        // state of -1 (unknown task) shows that the delete also reached storage, not only memory.
        manager.changeUser("other");
        manager.changeUser("user");
        assertEquals(-1, manager.getTaskState("1012"));
    }

    @Test
    public void aTickAfterTheListShrankTicksItsOwnTask() throws Exception {
        // Both tasks download the same stub file under different ids and names, which gives the
        // finished list two rows.
        for (String id : new String[]{"1012", "1013"}) {
            manager.addTask(context(), id, stub.server.base() + "/files/v2/chapter/1012.mp4", "课时" + id + ".mp4",
                    "101", "", "教育学精讲", "李老师");
        }
        StubServerRule.await(() -> manager.getTaskState("1012") == 1 && manager.getTaskState("1013") == 1);
        DownLoadVideoListActivity done = Robolectric.buildActivity(DownLoadVideoListActivity.class,
                new Intent().putExtra("lessonId", "101")).setup().get();
        ListView videos = done.findViewById(R.id.lv_downLoadVideoList_list);
        ((CheckBox) done.findViewById(R.id.cb_choise)).setChecked(true);
        // Lets pending work run so the list has laid out its child rows before getChildAt is used.
        StubServerRule.settle();
        // The second row's checkbox is held before the delete, so it is the view that showed task
        // 1013 while the list still had two rows.
        CheckBox second = videos.getChildAt(1).findViewById(R.id.cb_delete2);
        videos.getChildAt(0).findViewById(R.id.cb_delete2).performClick();
        done.findViewById(R.id.btn_download_delete).performClick();
        // The second row is ticked before the shorter list is laid out again.
        second.performClick();
        // After task 1012 is deleted, the tick on the old second row must be recorded against
        // 1013, the task that row showed, and not against whatever now sits at that position.
        assertEquals("1013", DownLoadVideoListActivity.TaskIds.get(0).getTaskID());
    }
}
