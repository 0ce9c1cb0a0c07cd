/*
 * Keeps the locally stored course records that belong to downloaded videos. At start-up init
 * receives a snapshot of download tasks and, on a pool thread, finds each task of the signed-in
 * user whose course has no stored record. For those, requestLessonInfo asks the server for the
 * course and saveLocalLesson writes the first returned course to DataKeeper. The other methods
 * read, insert, delete or test records through the same DataKeeper, and the records this class
 * builds take their user id from CacheUtils.
 */
package com.lorratix.app.download.utils.downloadnew;

import android.content.Context;
import android.text.TextUtils;

import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.bean.TeacherInfo;
import com.lorratix.app.download.utils.dbcontrol.DataKeeper;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.LessonInfoJsonBean;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.utils.ThreadMananger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadLessonMananger {
    private Context context;
    private DataKeeper mKeeper;
    /**
     * Single shared instance, created by getManager with the first Context passed; contexts given
     * on later calls are ignored.
     */
    private static DownloadLessonMananger mManager;

    private DownloadLessonMananger(Context context) {
        this.context = context;
        mKeeper = DataKeeper.getKeeper(context);
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from building two managers.
     */
    public static DownloadLessonMananger getManager(Context context) {
        if (mManager == null) {
            synchronized (DownloadLessonMananger.class) {
                if (mManager == null) {
                    mManager = new DownloadLessonMananger(context);
                }
            }
        }
        return mManager;
    }


    /**
     * Returns at once; the lookup and any server requests run later on the ThreadMananger pool,
     * and a null or empty map does nothing. The map is read on that pool thread, which is why
     * DownloadManagerNew passes a copy rather than its live cache.
     */
    public synchronized void init(final Map<String, SQLDownLoadInfo> downloadinfos) {
        if (downloadinfos != null && downloadinfos.size() > 0) {
            ThreadMananger.getThreadProxyPool().execute(new Runnable() {
                @Override
                public void run() {
                    // An empty cached user id ends the pass before any database read.
                    String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id", "");
                    if (!TextUtils.isEmpty(userId)) {
                        // Loaded once per pass; saveLocalLesson appends to this same list, so once
                        // it has run, later tasks of that course in this pass find it and send no
                        // request.
                        List<DownloadLessonInfo> allLessonList = mKeeper.getAllDownloadLessonListByUserId(userId);
                        if (downloadinfos != null && downloadinfos.size() > 0) {
                            Iterator<String> iterator = downloadinfos.keySet().iterator();
                            while (iterator.hasNext()) {
                                String next = iterator.next();
                                SQLDownLoadInfo sqlDownLoadInfo = downloadinfos.get(next);
                                // Courses are saved under the signed-in user, so only that user's tasks count.
                                if (!userId.equals(sqlDownLoadInfo.getUserID())) {
                                    continue;
                                }
                                // Stays true while no stored record has this user and course,
                                // meaning the course still has to be fetched. Example: stored
                                // courses [B], tasks for A and B, so only the A task triggers a
                                // request.
                                boolean isContain = true;
                                if (allLessonList.size() > 0) {
                                    for (DownloadLessonInfo info : allLessonList) {
                                        if (info.getUserId().equals(sqlDownLoadInfo.getUserID()) && info.getCourseId().equals(sqlDownLoadInfo.getLessonID())) {
                                            isContain = false;
                                        }
                                    }
                                    if (isContain) {
                                        requestLessonInfo(sqlDownLoadInfo,allLessonList);
                                    }
                                } else {
                                    // With no stored records at all, every task of the user
                                    // triggers a request.
                                    requestLessonInfo(sqlDownLoadInfo,allLessonList);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 请求课程信息
     */
    private void requestLessonInfo(SQLDownLoadInfo sqlDownLoadInfo, final List<DownloadLessonInfo> allLessonList) {
        // Without a connection no request is made and nothing is retried here; the course is only
        // looked up again on a later init.
        if(NetUtils.checkConnected(context)){
            // The common request parameters are extended with the task's course id.
            Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
            commonParamsMap.put("courseId", sqlDownLoadInfo.getLessonID());
            HttpHelper.<LessonInfoJsonBean>newTaskBuilder(context)
                    .clazz(LessonInfoJsonBean.class)
                    .dataMode(DataMode.DATA_FROM_NET)
                    .params(commonParamsMap)
                    .method(HttpMethod.POST)
                    .threadType(ThreadType.SYNC_THREAD)
                    .url("http://i2.courses.example/api/bskgk/course/detail")
                    .callback(new RequestCallBack<LessonInfoJsonBean>() {
                        @Override
                        public void onSuccess(LessonInfoJsonBean lesson) {
                            // Only a successful response is stored; onFail and onNetError leave
                            // the course unstored.
                            saveLocalLesson(lesson, allLessonList);
                        }

                        @Override
                        public void onFail(int errorCode, String msg) {
                        }

                        @Override
                        public void onNetError() {
                        }
                    })
                    .build().execute();
        }
    }

    /**
     * Nothing is stored when the result or its course list is missing or empty, or when no user id
     * is cached.
     */
    private void saveLocalLesson(LessonInfoJsonBean lesson, List<DownloadLessonInfo> allLessonList) {
        DownloadLessonInfo info = new DownloadLessonInfo();
        String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id", "");
        if (lesson.result != null && lesson.result.courseInfo != null && lesson.result.courseInfo.size() > 0 && !TextUtils.isEmpty(userId)) {
            LessonInfoJsonBean.LessonData2.LessonInfo lessonInfo = lesson.result.courseInfo.get(0);
            info.setAverageScore((int) lessonInfo.averageScore);
            info.setUserId(userId);
            info.setCourseId(lessonInfo.courseId);
            // createTime is the local save time in milliseconds, not a value from the server.
            info.setCreateTime(System.currentTimeMillis());
            info.setEvaluateNum(lessonInfo.evaluateNum);
            info.setCourseCover(lessonInfo.courseCover);
            info.setLessonName(lessonInfo.courseName);
            // With no teachers the teacher fields of the record stay unset.
            if (lessonInfo.teacherInfo != null && lessonInfo.teacherInfo.size() > 0) {
                TeacherInfo teacherInfo = lessonInfo.teacherInfo.get(0);
                info.setTeacherId(teacherInfo.teacherId);
                info.setTeacherPic(teacherInfo.teacherPic);
                info.setTeacherName(teacherInfo.teacherName);
            }
            // Appended so that later tasks in the same init pass see this course as stored.
            allLessonList.add(info);
            mKeeper.inserDownloadLesson(info);
        }
    }


    /**
     * 根据Id 查询缓存
     */
    public synchronized List<DownloadLessonInfo> getDownloadLessonByUserId(String userId) {
        return mKeeper.getAllDownloadLessonListByUserId(userId);
    }

    /**
     * 删除数据库所有
     */
    public synchronized void deleteAllDownloadLesson() {
        // Delegates to DataKeeper with no user filter.
        mKeeper.deleteAllDownloadLesson();
    }

    /**
     * 根据课程Id 和用户id 删除任务
     */
    public synchronized void deleteDownloadLesson(String userId, String courseId) {
        mKeeper.deleteDownloadLesson(userId, courseId);
    }

    /**
     * 添加任务
     */
    public synchronized void inserDownloadLesson(Lesson2.LessonData2.LessonInfo lessonInfo) {
        // Same field mapping as saveLocalLesson but from a Lesson2 course; unlike saveLocalLesson
        // it stores even when the cached user id is empty, and a null lessonInfo is ignored.
        if (lessonInfo != null) {
            DownloadLessonInfo info = new DownloadLessonInfo();
            String userId = CacheUtils.getString(MyApplication.getContext(), "User_Id", "");
            info.setAverageScore((int) lessonInfo.averageScore);
            info.setUserId(userId);
            info.setCourseId(lessonInfo.courseId);
            info.setCreateTime(System.currentTimeMillis());
            info.setEvaluateNum(lessonInfo.evaluateNum);
            info.setCourseCover(lessonInfo.courseCover);
            info.setLessonName(lessonInfo.courseName);
            if (lessonInfo.teacherInfo != null && lessonInfo.teacherInfo.size() > 0) {
                TeacherInfo teacherInfo = lessonInfo.teacherInfo.get(0);
                info.setTeacherId(teacherInfo.teacherId);
                info.setTeacherPic(teacherInfo.teacherPic);
                info.setTeacherName(teacherInfo.teacherName);
            }
            mKeeper.inserDownloadLesson(info);
        }
    }


    /**
     * 根据课程id 和用户id 判断是否已经存在于数据库
     */
    public boolean checkLessonExsit(String userId, String courseId) {
        // An empty userId or courseId returns false without touching the database; otherwise a
        // probe record holding only the two ids goes to DataKeeper.checkExistInDb.
        boolean isContain = false;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(courseId)) {
            DownloadLessonInfo info = new DownloadLessonInfo();
            info.setUserId(userId);
            info.setCourseId(courseId);
            isContain = mKeeper.checkExistInDb(info);
        }
        return isContain;
    }


}
