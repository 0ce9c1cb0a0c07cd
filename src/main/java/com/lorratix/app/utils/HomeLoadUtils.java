/*
 * Loads the home lesson list one request at a time, keeps the last successful result and posts
 * every outcome on CommentBus. isLoading blocks new calls until a callback clears it. A success
 * stores the Lesson, a failure posts a Lesson carrying the error code and message, and a network
 * error posts an empty Lesson, so subscribers must tell these cases apart by the fields.
 */
package com.lorratix.app.utils;

import android.content.Context;

import com.lorratix.app.bean.Lesson;
import com.lorratix.app.bus.CommentBus;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.IRequestTaskBuilder;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeLoadUtils {

    private static AtomicBoolean isLoading = new AtomicBoolean(false);
    private static Lesson homeLesson;

    public static void loadLesson(Context context) {

        // Calls made while a request is in flight return without posting anything.
        if (isLoading.get()) {
            return;
        }
        isLoading.set(true);

        Map<String, String> params = new HashMap<>();
        params.put("limit", "50");
        OkHttpUtils.getCommonParams(params);

        IRequestTaskBuilder<Lesson> builder = HttpHelper.newTaskBuilder(context);
        builder.clazz(Lesson.class)
                .threadType(ThreadType.MAIN_THREAD)
                .method(HttpMethod.POST)
                .params(params)
                .url("http://i2.school.example/api/bskgk/v2/index")
                .callback(new RequestCallBack<Lesson>() {
                    @Override
                    public void onSuccess(Lesson baseResponseData) {
                        // Stored before posting, so a subscriber that calls getLesson sees the new
                        // value.
                        HomeLoadUtils.homeLesson = baseResponseData;
                        CommentBus.getInstance().post(baseResponseData);
                        isLoading.set(false);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Failures leave the cached lesson unchanged.
                        Lesson lesson = new Lesson();
                        lesson.setCode(String.valueOf(errorCode));
                        lesson.setMsg(msg);
                        CommentBus.getInstance().post(lesson);
                        isLoading.set(false);
                    }

                    @Override
                    public void onNetError() {
                        CommentBus.getInstance().post(new Lesson());
                        isLoading.set(false);
                    }
                }).build().execute();
    }

    public static synchronized Lesson getLesson() {
        return homeLesson;
    }

    /**
     * Drops the cached lesson; NetUtils.loginError calls this when the session ends.
     */
    public static void clean() {
        homeLesson = null;
    }
}
