package com.lorratix.app.mine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.lorratix.app.Screen;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.download.utils.dbcontrol.DataKeeper;
import com.lorratix.app.download.utils.dbcontrol.FileHelper;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadLessonMananger;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.NetDownloadEngine;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device state the Me-tab tests start from: a fresh download engine and database
 * (its singletons outlive a test), the network type, free storage.
 */
final class MineSetup {

    private MineSetup() {
    }

    static Context context() {
        return MyApplication.getContext();
    }

    /** Drops the engine's singletons and starts it again as MyApplication does, on this test's database. */
    static DownloadManagerNew freshEngine() throws Exception {
        for (Class<?> type : new Class<?>[]{DownloadManagerNew.class, NetDownloadEngine.class, DownloadLessonMananger.class, DataKeeper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        DownloadManagerNew manager = DownloadManagerNew.getDownloadMananger(context());
        manager.init();
        manager.initDownloadLesson();
        return manager;
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** 400 MB free on the external storage. */
    static void freeStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** A stored download task of the user for one video of a course (status and sizes as given). */
    static SQLDownLoadInfo storeTask(String userId, String courseId, String videoId, String url, int status, long fileSize) {
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(videoId);
        info.setUserID(userId);
        info.setLessonID(courseId);
        info.setLessonName("课程" + courseId);
        info.setUrl(url);
        info.setFileName("1_视频" + videoId + ".mp4");
        info.setFilePath(FileHelper.genFilePathByVideoId(videoId, info.getFileName()));
        info.setDownloadStatus(status);
        info.setFileSize(fileSize);
        info.setDownloadSize(0);
        info.setCreateTime(System.currentTimeMillis());
        DataKeeper.getKeeper(context()).saveDownloadInfo(info);
        return info;
    }

    /** A stored "downloaded course" row of the user. */
    static void storeCourse(String userId, String courseId, String name) {
        DownloadLessonInfo lesson = new DownloadLessonInfo();
        lesson.setUserId(userId);
        lesson.setCourseId(courseId);
        lesson.setLessonName(name);
        lesson.setEvaluateNum("0");
        lesson.setCreateTime(System.currentTimeMillis());
        DataKeeper.getKeeper(context()).inserDownloadLesson(lesson);
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Clicks the text, or the nearest view around it that listens for clicks (a list row). */
    static void click(View root, String text) {
        View view = Screen.find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
