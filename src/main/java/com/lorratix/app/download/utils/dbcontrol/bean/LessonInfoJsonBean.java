/*
 * Shape of the course-detail response: result holds a list of courses, each with price, ratings,
 * teachers, flags and the last watched video. DownloadLessonMananger reads only the first course,
 * and only its first teacher.
 */
package com.lorratix.app.download.utils.dbcontrol.bean;

import com.lorratix.app.bean.TeacherInfo;
import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

public class LessonInfoJsonBean extends BaseResponseData {
    public LessonData2 result;

    /**
     * These inner classes are non-static, so each instance is tied to an instance of its enclosing
     * class.
     */
    public class LessonData2 {
        public ArrayList<LessonInfo> courseInfo;

        public class LessonInfo {
            public String courseId;
            public String courseName;
            public float coursePrice;
            public String courseCover;
            public String courseTypeId;
            public String courseDescript;
            /**
             * Truncated to int when DownloadLessonMananger stores it, so 4.8 is saved as 4.
             */
            public float averageScore;
            public String evaluateNum;
            public int videoNum;//课程视频数
            public int isSubscribed;//是否预约收藏该课程 1表示是 默认值0
            public int isLive;//是否为直播课程 1表示是 默认值0
            /**
             * Only the first entry is copied into stored course records.
             */
            public ArrayList<TeacherInfo> teacherInfo;
            public String handoutsUrl;
            public String saleStopTime;//销售截止时间
            public long disStopTime;//优惠截止时间
            public LatestVideoRecord latestVideoRecord;//最后观看视频记录
            public int isCollected;//收藏状态
            public String introPic;//简介图片
            public int subscribeNum;//预约人数
            public long courseNums;//课程购买人数
            public int needAddress;//是否需要邮寄地址 1表示需要 默认值表示0
            public int weight;//计费权值

            public class LatestVideoRecord {
                public String videoId;
                public String videoAdressMp4Bq;//视频的MP4标清地址
                public long beyondTime;//观看视频到多少时间点
                public String liveUrl;//直播视频URL
            }
        }

    }

}
