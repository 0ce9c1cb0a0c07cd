/*
 * Holds the course detail reply. Its nested course type mirrors the fields of the shared
 * LessonInfo, except that the latest-video record has a different name and no video name.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 课程详情
 */
public class Lesson2 {
    public String code;
    public String msg;
    public LessonData2 result;

    public class LessonData2 {
        public ArrayList<LessonInfo> courseInfo;
        /**
         * Shadows the shared LessonInfo inside LessonData2. SelectDownloadAdapter takes this
         * nested type, so the two types are not interchangeable.
         */
        public class LessonInfo {
            public String courseId;
            public String courseCover;
            public String courseTypeId;
            public String courseName;
            public String courseDescript;
            public float averageScore;//课程平均分
            public int weight; //排序权重
            public String evaluateNum;
            public float coursePrice;
            public long courseNums;
            public String handoutsUrl; //讲义路径
            public String introPic;
            public int isCollected;	//是否已收藏（1：是；0：否）
            public int isSubscribed;	//是否已预约（1：是；0：否）
            public int needAddress; //是否需要地址
            public String saleStopTime;
            public long disStopTime;
            public ArrayList<TeacherInfo> teacherInfo;
            public int videoNum;
            public int isLive; //是否为直播课（1：是；0：否）
            public int subscribeNum;

            /**
             * With default Gson naming this is read from the key latestVideoRecord, while the
             * shared LessonInfo reads its record from latestVideoInfo.
             */
            public LatestVideoRecord latestVideoRecord;
            public class LatestVideoRecord {
                public String videoId;
                public String videoAdressMp4Bq;
                public long beyondTime;
                public String liveUrl;
            }
        }
    }
}
