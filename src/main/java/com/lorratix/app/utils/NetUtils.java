/*
 * Network helpers for connectivity checks, the shared signed parameters, an APK download, a
 * verification code request, session reset on login failure, and collect or uncollect requests for
 * a subject. Requests go through either HttpHelper's task builder or OkHttpUtils, and each is
 * given an Activity or Context for its callbacks. collect and getCollectState work as a pair:
 * after a change the state is fetched again, and the icon and its tag are redrawn from the
 * server's answer.
 */
package com.lorratix.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.LoginActivity;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Collecet;
import com.lorratix.app.views.CodeCountDownTimer;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.IRequestTaskBuilder;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NetUtils {

    /**
     * 检查网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean checkConnected(Context context) {
        // Returns false when there is no active network; the lookup uses the application context.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null) {
            result = netinfo.isConnected();
        }
        return result;
    }

    /**
     * 查看是否为WiFi连接
     * @param mContext
     * @return
     */
    public static boolean checkWifiState(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getContext().getSystemService(mContext.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi; other network types and no network give
        // false.
        return mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * 获取公共参数
     *
     * @return
     */
    public static Map<String, String> getCommonParamsMap() {
        long time = System.currentTimeMillis();
        Map<String, String> publicParams = new HashMap<>();
        publicParams.put("from", "android");
        publicParams.put("platform", "2");
        // timestamp is in seconds, and sign is derived from that same seconds string, e.g. 1234567
        // ms gives "1234" for both.
        publicParams.put("timestamp", time / 1000 + "");
        publicParams.put("sign", Utils.getSign(time / 1000 + ""));
        // mac holds the current time in milliseconds.
        publicParams.put("mac", System.currentTimeMillis() + "");
        // Session fields come from CacheUtils and are empty strings when nothing is cached.
        publicParams.put("username", CacheUtils.getString(MyApplication.getContext(), "User_Name", ""));
        publicParams.put("userid", CacheUtils.getString(MyApplication.getContext(), "User_Id", ""));
        publicParams.put("token", CacheUtils.getString(MyApplication.getContext(), "Token", ""));
        return publicParams;
    }

    /**
     * 下载APP
     *
     * @param url
     * @param apkFile
     * @param pd
     * @throws Exception
     */
    public static void downloadApk(String url, File apkFile, ProgressDialog pd) throws Exception {
        URL mURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
        // Gives up after 3 s when connecting or after 10 s between reads.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(10000);
        conn.setDoInput(true);
        conn.connect();

        // Any status other than 200 aborts before the file is opened.
        if (conn.getResponseCode() != 200) {
            throw new RuntimeException("连接失败!");
        }

        int len;
        byte[] buffer = new byte[2 * 1024];
        // The dialog's maximum is the Content-Length, which is -1 when the server sends none.
        pd.setMax(conn.getContentLength());
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(apkFile);
            is = conn.getInputStream();

            // read returns -1 at the end of the stream; each chunk of up to 2 KB is written and
            // then added to the progress.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
                pd.incrementProgressBy(len);
            }
        } finally {
            // The nested finally blocks make the output close and the disconnect run even if an
            // earlier close throws.
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
        }
    }

    public static void getCode(final Context context, String mUserName, TextView mTextView) {
        long time = System.currentTimeMillis();
        // The 60-second countdown with 1-second ticks on mTextView starts before the request,
        // whatever its result.
        CodeCountDownTimer mTimer = new CodeCountDownTimer(60 * 1000, 1000, mTextView);
        mTimer.start();
        Map<String, String> publicParams = getCommonParamsMap();
        // username is replaced with the name that was entered, and the other fields are set again
        // with a fresh time.
        publicParams.put("username", mUserName);
        publicParams.put("from", "android");
        publicParams.put("platform", "2");
        publicParams.put("timestamp", time / 1000 + "");
        publicParams.put("sign", Utils.getSign(time / 1000 + ""));
        publicParams.put("mac", System.currentTimeMillis() + "");
        IRequestTaskBuilder<BaseResponseData> builder = HttpHelper.newTaskBuilder(context);
        builder.url("http://i2.school.example/api/user/verifycode/get")
                .params(publicParams)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        // Success and failure both toast the server message, while a network error
                        // shows nothing.
                        CustomToast.showToast(context, baseResponseData.getMsg());
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        CustomToast.showToast(context, msg);
                    }

                    @Override
                    public void onNetError() {

                    }
                }).build().execute();
    }

    /**
     * 登录失效
     */
    public static void loginError(final Activity activity) {
        // Clears each cached session key, sets the login flags to false and drops the home lesson
        // cache before leaving.
        CacheUtils.putString(activity, "User_Name", null);
        CacheUtils.putString(activity, "C", null);
        CacheUtils.putString(activity, "User_Id", null);
        CacheUtils.putString(activity, "Token", null);
        CacheUtils.putString(activity, "Nick_Name", null);
        CacheUtils.putString(activity, "Head_Img", null);
        CacheUtils.putBoolean(activity, "Login_State", false);
        CacheUtils.putBoolean(activity, "Teacher_State", false);
        CacheUtils.putString(activity, "MY_LESSON_CACHE", null);
        HomeLoadUtils.clean();

        // Opens login, then finishes the held main activity if there is one and then the calling
        // activity, so back does not return into the session.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.finish();
        }
        activity.finish();
    }

    public static void getCollectState(final Activity activity, final String subjectId, final ImageView imageView) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("objectId", subjectId);
        new OkHttpUtils(activity).post("getCollectState", "http://i2.school.example/api/bskgk/collect/status", paramsMap, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Collecet collecet = MyApplication.gson.fromJson(result, Collecet.class);
                int isCollect = collecet.result.isCollected;
                // 0 shows the empty icon and tags "0"; any other value shows the filled icon and
                // tags "1", so callers can read the state from the tag.
                if (isCollect == 0) {
                    imageView.setImageResource(R.mipmap.icon_collection_black);
                    imageView.setTag("0");
                } else {
                    imageView.setImageResource(R.mipmap.icon_collection_black_on);
                    imageView.setTag("1");
                }
            }
        });
    }

    public static void collect(final Activity activity, final String subjectId, final ImageView imageView, final boolean type, final RelativeLayout clickLayout) {
        // Stays disabled until a callback arrives, so repeated taps cannot send overlapping
        // requests.
        clickLayout.setEnabled(false);
        Map<String, Object> paramsMap = new HashMap<>();
        // type true sends action 1 to collect, and false sends 0 to remove.
        if (type) {
            paramsMap.put("collectAction", 1);
        } else {
            paramsMap.put("collectAction", 0);
        }

        paramsMap.put("collectType", 1);
        paramsMap.put("objectId", subjectId);
        new OkHttpUtils(activity).post("collect", "http://i2.school.example/api/bskgk/collect", paramsMap, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (type) {
                    CustomToast.showToast(activity, "收藏成功");
                }
                // The icon is refreshed from a new status request, not from type.
                NetUtils.getCollectState(activity, subjectId, imageView);
                clickLayout.setEnabled(true);
            }

            @Override
            public void onFailed() {
                // A failure only re-enables the layout and leaves the icon as it was.
                clickLayout.setEnabled(true);
            }
        });
    }

    /**
     * 删除科目收藏
     * @param activity
     * @param subjectId
     */
    public static void deleteCollection(final Activity activity, final String subjectId) {
        // Sends the same request that collect sends with type false, but disables no view and
        // refreshes no icon; the response is ignored.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("collectAction", 0);
        paramsMap.put("collectType", 1);
        paramsMap.put("objectId", subjectId);
        new OkHttpUtils(activity).post("deleteCollection", "http://i2.school.example/api/bskgk/collect", paramsMap, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {

            }
        });
    }
}
