/*
 * Helpers that query Android system services through a caller-supplied Context and log what they
 * find. Most of them fetch their own ActivityManager or PackageManager per call, return either the
 * raw list they fetched or one derived value, and share only the log tag. isForeRunningTask builds
 * on getForeRunningTaskPackage and turns any failure into false. initSystemBar applies the KitKat
 * translucent status flag through setTranslucentStatus before configuring a SystemBarTintManager,
 * so the window flag is set first.
 */
package org.brisarex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Debug;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * 应用相关的工具类.
 * 
 * @title AppUtil.java
 * @package org.brisarex.android.util
 */
public class AppUtil {
    /**
     * Tag for the android.util.Log calls here; getVersionCode and getVersionName log failures
     * through a different Log class.
     */
    public static final String LOGTAG = LogUtil.makeLogTag(AppUtil.class);

    /**
     * 获得在前台运行的Task的包名.
     *
     *@param context 上下文
     *@return String
     */
    public static String getForeRunningTaskPackage(Context context) {
        android.util.Log.d(LOGTAG, "getForeRunningTaskPackage()...");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningTasks(1) returns at most the single most recent task, whose topActivity gives
        // the visible package; an empty list makes get(0) throw IndexOutOfBoundsException, which
        // isForeRunningTask catches.
        String packageName = am.getRunningTasks(1).get(0).topActivity
                .getPackageName();

        android.util.Log.v(LOGTAG, packageName);

        return packageName;
    }

    /**
     * 获得运行着的应用进行信息列表.<br>
     *
     *@param context 上下文
     *@return List
     */
    public static List getRunningAppProcessInfo(Context context) {
        android.util.Log.d(LOGTAG, "getRunningAppProcessInfo()...");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 获得运行着的应用进行信息列表
        List<RunningAppProcessInfo> lstRunningAppProcessInfo = am.getRunningAppProcesses();

        // Each process costs its own getProcessMemoryInfo call, wrapped in a one-element pid
        // array.
        for (int iIndex = 0; iIndex < lstRunningAppProcessInfo.size(); iIndex++) {
            RunningAppProcessInfo appRunningAppProcessInfo = lstRunningAppProcessInfo.get(iIndex);

            // 进程ID号
            int pid = appRunningAppProcessInfo.pid;
            // 用户ID
            int uid = appRunningAppProcessInfo.uid;
            // 进程名
            String processName = appRunningAppProcessInfo.processName;
            // 占用的内存(kb)
            int[] memPid = new int[] { appRunningAppProcessInfo.pid };
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(memPid);
            // memoryInfo[0] matches the single pid passed; dalvikPrivateDirty is reported in kB,
            // which is why the log says kb.
            int memorySize = memoryInfo[0].dalvikPrivateDirty;
            android.util.Log.v(LOGTAG, "process name: " + processName + " pid: " + pid + " uid: " + uid + " memory size is -->" + memorySize + "kb");
            // 获得每个进程里运行的应用程序的包名
            String[] pkgNames = appRunningAppProcessInfo.pkgList;
            for (String pkgName : pkgNames) {
                android.util.Log.v(LOGTAG, "package name " + pkgName + " in process id is -->" + pid);
            }
        }

        // The list is returned unchanged, so the loop above only logs; callers get the
        // ActivityManager list itself.
        return lstRunningAppProcessInfo;
    }


    /**
     * 获得运行着的服务列表<br>
     *
     *@param context 上下文
     *@return List
     */
    public static List getRunningServiceInfo(Context context) {
        android.util.Log.d(LOGTAG, "getRunningServiceInfo()...");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 获得运行着的服务列表
        List<ActivityManager.RunningServiceInfo> lstActivityManagerRunningServiceInfo = am.getRunningServices(30);
        // getRunningServices(30) caps the result at 30 entries, so services beyond that are
        // neither logged nor returned.
        for (int iIndex = 0; iIndex < lstActivityManagerRunningServiceInfo.size(); iIndex++) {
            ActivityManager.RunningServiceInfo runningServiceInfo = lstActivityManagerRunningServiceInfo.get(iIndex);

            // 服务运行的进程ID
            int pid = runningServiceInfo.pid;
            // 服务运行的uid(user id)
            int uid = runningServiceInfo.uid;
            // 服务运行的进程名
            String processName = runningServiceInfo.process;

            // 服务运行的信息
            String serviceStr = runningServiceInfo.toString();
            android.util.Log.v(LOGTAG, "serviceStr: " + serviceStr);
            // 获得服务运行进程占用的内存(kb)
            int[] memPid = new int[] { runningServiceInfo.pid };
            // Memory is looked up per service pid, so several services in one process each trigger
            // a separate lookup of that process.
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(memPid);
            int memorySize = memoryInfo[0].dalvikPrivateDirty;
            android.util.Log.v(LOGTAG, "The name of the process this service runs in: " + processName + " pid: " + pid + " uid: " + uid + " memory size is -->" + memorySize + "kb");
        }

        return lstActivityManagerRunningServiceInfo;
    }


    /**
     * 获取正在运行的Task列表.<br>
     *
     *@param context 上下文
     *@return List
     */
    public static List getRunningTaskInfo(Context context) {
        android.util.Log.d(LOGTAG, "getRunningTaskInfo()...");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 获得正在运行的Task列表
        List<ActivityManager.RunningTaskInfo> lstRunningTaskInfo = am.getRunningTasks(30);

        // Up to 30 tasks are logged; this reads baseActivity, the activity that started the task,
        // whereas getForeRunningTaskPackage reads topActivity.
        for (int iIndex = 0; iIndex < lstRunningTaskInfo.size(); iIndex++) {
            ActivityManager.RunningTaskInfo runningTaskInfo = lstRunningTaskInfo.get(iIndex);

            ComponentName runningActivityName = runningTaskInfo.baseActivity;

            String strRunningActivityName = runningActivityName.getPackageName();

            android.util.Log.v(LOGTAG, "package name: " + strRunningActivityName);
        }

        return lstRunningTaskInfo;
    }


    /**
     * 获取SDK的版本号
     * @return 版本号
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK holds the API level as a string, e.g. "19" parses to 19; a
            // non-numeric value falls back to 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }


    /**
     * 获得系统可用内存.
     *
     *@param context 上下文
     *@return long 内存大小
     */
    public static long getSystemAvaialbeMemorySize(Context context) {
        android.util.Log.d(LOGTAG, "getSystemAvaialbeMemorySize()...");

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        // getMemoryInfo fills the object passed in rather than returning one; availMem is in
        // bytes, not kB like the per-process figures above.
        mActivityManager.getMemoryInfo( memoryInfo );

        long memSize = memoryInfo.availMem;

        android.util.Log.v(LOGTAG, "getSystemAvaialbeMemorySize()...memory size: " + memSize);

        return memSize;
    }

    /**
     * 获取版本号.
     *
     *@param context 上下文
     *@return 版本号
     */
    public static int getVersionCode(Context context) {
        // Fallback returned when the package lookup throws.
        int versionCode = 1;

        PackageManager pm = context.getPackageManager();

        try {
            // Flag 0 asks for no optional PackageInfo sections; only versionCode is read.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(e.getMessage(), e);
        }

        return versionCode;
    }

    /**
     * 获取版本名称.
     *
     *@param context 上下文
     *@return 版本名称
     */
    public static String getVersionName(Context context) {
        // Used only when the lookup throws; a package without a versionName yields null from
        // pi.versionName, which replaces this default.
        String versionName = "1.00.00.000";

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            Log.e(e.getMessage(), e);
        }

        return versionName;
    }

    /**
     * 本机是否安装了指定包名的应用程序.<br>
     *
     *@param context
     *@param pkgName
     *@return boolean
     */
    public static boolean hasPackageInstalled(Context context, String pkgName) {
        // Stays false when the installed list is empty or nothing matches; the scan is linear over
        // every installed application.
        boolean hasInstalled = false;

        // 获得系统中已经安装的应用程序信息
        PackageManager packageManager = context.getPackageManager();

        // 获取所有已安装程序的包信息
        List<ApplicationInfo> lstApplicationInfo = packageManager.getInstalledApplications(0);

        for (int iIndex = 0; iIndex < lstApplicationInfo.size(); iIndex++) {
            // Compares against ApplicationInfo.packageName and stops at the first match. pkgName
            // must be non-null because equals is called on it.
            if (pkgName.equals(lstApplicationInfo.get(iIndex).packageName)) {
                hasInstalled = true;
                break;
            }
        }

        return ( hasInstalled );
    }

    /**
     * 在指定的进程里是否已经启动有service.<br>
     *
     *@param context
     *@param strProcess
     *@return boolean
     */
    public static boolean hasServiceRunsIn(Context context, String strProcess) {
        boolean hasRunning = false;

        // 获得运行着的服务列表
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 30 running services are checked, so a service outside that cap reports
        // false.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(30);
        for (int iIndex = 0; iIndex < services.size(); iIndex++) {
            ActivityManager.RunningServiceInfo tmpService = services.get(iIndex);

            // Compares the service's process name exactly; strProcess must be non-null because
            // equals is called on it.
            if (strProcess.equals(tmpService.process)) {
                hasRunning = true;
                android.util.Log.d(LOGTAG, "hasServiceRunsIn()...true..." + strProcess);
                break;
            }
        }

        // The true case is logged inside the loop before break, so this handles the not-found case
        // once.
        if (!hasRunning) {
            android.util.Log.d(LOGTAG, "hasServiceRunsIn()...false..." + strProcess);
        }

        return ( hasRunning );
    }

    /**
     * 初始化系统Bar
     *@param activity
     *@param iStatusBarColorResId 颜色
     */
    public static void initSystemBar(Activity activity, int iStatusBarColorResId) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the guard matching
        // setTranslucentStatus's @TargetApi(19).
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
        }
        
        // Tinting is set up on every API level; only the translucency flag depends on the version
        // check.
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(iStatusBarColorResId);
   }
    
    /**
     * 判断程序的进程是否运行在前台.<br>
     *
     *@param context
     *@return boolean true: 运行在前台  false: 非前台
     */
    public static boolean isForeRunningTask(Context context) {
        boolean isForeRunningTask = false;

        // Any exception, such as an empty task list in getForeRunningTaskPackage, is swallowed and
        // leaves the result false.
        try {
            String strCurPkgName = context.getPackageName();

            String strForePkgName = getForeRunningTaskPackage(context);

            // True only on an exact match, e.g. own package "a.b" and foreground package "a.b".
            if (strCurPkgName.equals(strForePkgName)) {
                isForeRunningTask = true;
            }
        } catch (Exception ex) {

        }

        return ( isForeRunningTask );
    }

    /**
     * 根据进程名字来杀死进程.<br>
     *
     *@param context
     *@param pkgName
     *@return int 杀死的进程数
     */
    public static int killProcessByName(Context context, String pkgName) {
        // Matches pkgName against each process name, not against the package lists it logs; each
        // match triggers one killProcess call.
        android.util.Log.d(LOGTAG, "killProcessByName()...");

        int iKilledProcessCount = 0;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 获得运行着的应用进行信息列表
        List<RunningAppProcessInfo> lstRunningAppProcessInfo = am.getRunningAppProcesses();

        for (int iIndex = 0; iIndex < lstRunningAppProcessInfo.size(); iIndex++) {
            RunningAppProcessInfo appRunningAppProcessInfo = lstRunningAppProcessInfo.get(iIndex);

            // 进程ID号
            int pid = appRunningAppProcessInfo.pid;
            // 用户ID
            int uid = appRunningAppProcessInfo.uid;
            // 进程名
            String processName = appRunningAppProcessInfo.processName;
            // 占用的内存(kb)
            int[] memPid = new int[] { appRunningAppProcessInfo.pid };
            // Memory lookup and logging run for every process, matched or not.
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(memPid);
            int memorySize = memoryInfo[0].dalvikPrivateDirty;
            android.util.Log.v(LOGTAG, "process name: " + processName + " pid: " + pid + " uid: " + uid + " memory size is -->" + memorySize + "kb");
            // 获得每个进程里运行的应用程序的包名
            String[] pkgNames = appRunningAppProcessInfo.pkgList;
            for (String pkgName2 : pkgNames) {
                android.util.Log.v(LOGTAG, "package name " + pkgName2 + " in process id is -->" + pid);
            }

            // Exact match only, so pkgName "com.x" hits process "com.x" but not "com.x:push";
            // pkgName must be non-null.
            if ( pkgName.equals(processName) ) {
                // 杀死该应用进程
                android.util.Log.v(LOGTAG, "===============killProcess pid-->" + pid);
                android.os.Process.killProcess(pid);
                // Counts killProcess calls made; killProcess returns nothing, so whether each
                // process actually ended is not checked.
                iKilledProcessCount++;
            }
        }

        return ( iKilledProcessCount );
    }

    /**
     * 设置4.4的状态栏
     *@param activity
     *@param on 是否显示透明色
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        // win.getAttributes() supplies the params to edit; the change takes effect only when
        // written back via setAttributes.
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and keeps the other flags.
            winParams.flags |= bits;
        } else {
            // AND with the complement clears only that bit, e.g. flags 0b1100 with bit 0b0100
            // becomes 0b1000.
            winParams.flags &= ~bits;
        }
        // Writing the edited params back applies the new flags to the window.
        win.setAttributes(winParams);
    }
}
