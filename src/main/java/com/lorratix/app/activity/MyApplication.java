package com.lorratix.app.activity;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.utils.CrashUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * The application: holds the app context and the shared Gson, installs the crash handler, the
 * image loader, xUtils (the V2 screens' HTTP) and the download engine (stored tasks, then their
 * courses) at start.
 */
public class MyApplication extends Application {

    public static Gson gson = new Gson();
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new CrashUtils());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.Ext.init(this);
        DownloadManagerNew.getDownloadMananger(this).init();
        DownloadManagerNew.getDownloadMananger(this).initDownloadLesson();
    }
}
