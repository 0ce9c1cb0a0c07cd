package com.lorratix.app.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpClientFactory;
import com.lorratix.app.activity.MyApplication;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form on the shared OkHttp client and hands the raw JSON to the callback on the main
 * thread when its code is "200". Code 100 logs the user out (NetUtils.loginError); any other code
 * or a network error shows a toast. The refresh layout, if any, stops in every case.
 */
public class OkHttpUtils {

    private static final Handler H = new Handler(Looper.getMainLooper());
    private Activity activity;

    public OkHttpUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the common params (NetUtils.getCommonParamsMap) to params and returns it.
     */
    public static Map<String, String> getCommonParams(Map<String, String> params) {
        params.putAll(NetUtils.getCommonParamsMap());
        return params;
    }

    public void post(String tag, String url, Map<String, Object> params, boolean addCommonParams,
                     final SwipeRefreshLayout refreshLayout, final HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (addCommonParams) {
            for (Map.Entry<String, String> entry : NetUtils.getCommonParamsMap().entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).tag(tag).post(body.build()).build();
        HttpClientFactory.createClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, refreshLayout, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                }
                deliver(response.isSuccessful() ? response.body().string() : null, refreshLayout, callback);
            }
        });
    }

    private void deliver(final String json, final SwipeRefreshLayout refreshLayout, final HttpCallback callback) {
        H.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                BaseResponseData data = null;
                try {
                    data = json == null ? null : MyApplication.gson.fromJson(json, BaseResponseData.class);
                } catch (RuntimeException e) {
                    // not JSON: handled as a network error below
                }
                if (data == null) {
                    CustomToast.showToast(activity, "网络错误或服务器连接异常");
                    callback.onFailed();
                } else if ("200".equals(data.getCode())) {
                    callback.onSuccess(json);
                } else if ("100".equals(data.getCode())) {
                    NetUtils.loginError(activity);
                } else {
                    CustomToast.showToast(activity, data.getMsg());
                    callback.onFailed();
                }
            }
        });
    }

    public abstract static class HttpCallback {
        public abstract void onSuccess(String result);

        /**
         * Called after the toast of a network error or of a code other than 200 and 100.
         */
        public void onFailed() {
        }
    }
}
