/*
 * Fetches the system lesson list over HTTP and shares the outcome with the rest of the app.
 * loadLesson posts a request with limit 50 plus the common parameters, then posts a Lesson on
 * CommentBus for every outcome: the server data on success, a Lesson holding the error code and
 * message on failure, or an empty Lesson on network error. The last successful result stays in a
 * static field that getLesson returns and clean clears. While isLoading is set, further loadLesson
 * calls return without sending anything.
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

public class SystemLessonLoadUtils {
    private static Lesson homeLesson;
    private static AtomicBoolean isLoading = new AtomicBoolean(false);

    public static void loadLesson(Context context) {
        // Calls made while a request is in flight do nothing and post no event.
        if (isLoading.get() == false) {

            isLoading.set(true);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "50");
            OkHttpUtils.getCommonParams(params);
            IRequestTaskBuilder<Lesson> builder = HttpHelper.newTaskBuilder(context);
            builder.clazz(Lesson.class)
                    .threadType(ThreadType.MAIN_THREAD)
                    .method(HttpMethod.POST)
                    .params(params)
                    .url("http://i2.api.example/api/bskgk/v2/study/system")
                    .callback(new RequestCallBack<Lesson>() {
                        @Override
                        public void onSuccess(Lesson lessonData) {
                            // Only success updates the cached lesson, so after a failure getLesson
                            // still returns the previous data, or null after clean.
                            homeLesson = lessonData;
                            CommentBus.getInstance().post(lessonData);
                            isLoading.set(false);
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                            // Failure builds a fresh Lesson whose code and msg carry the error, so
                            // subscribers tell it apart from real data by those fields.
                            Lesson lesson = new Lesson();
                            lesson.setCode(String.valueOf(errorCode));
                            lesson.setMsg(msg);
                            CommentBus.getInstance().post(lesson);
                            isLoading.set(false);
                        }

                        @Override
                        public void onNetError() {
                            // A network error posts a Lesson with no code or message set.
                            CommentBus.getInstance().post(new Lesson());
                            isLoading.set(false);
                        }
                    }).build().execute();
        }
    }

    public synchronized static Lesson getLesson() {
        return homeLesson;
    }

    public static void clean() {
        homeLesson = null;
    }

}
