/*
 * A shared course bean reused by the course, home, my-course, recent-course and answer replies. It
 * holds pricing, scores, teachers, yes/no flags stored as ints, and a latest-video record.
 */
package com.lorratix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程
 */
public class LessonInfo implements Serializable {
    public String courseId;
    public String courseCover;
    public String courseTypeId;
    public String courseName;
    public String courseDescript;
    public float averageScore;//课程平均分
    public String evaluateNum;
    public float coursePrice;
    public long courseNums;
    public String saleStopTime; //截止时间
    public long disStopTime;//截止“剩余时间”，格式为毫秒数；为0则表示已截止
    public int needAddress; //是否需要地址
    public int isSubscribed;	//是否已预约（1：是；0：否）
    public String handoutsUrl; //讲义路径
    public String introPic;
    public int isCollected;	//是否已收藏（1：是；0：否）
    public ArrayList<TeacherInfo> teacherInfo;
    public int videoNum; //对应的课程视频数量
    public int isLive; //是否为直播课（1：是；0：直播课下的录播）
    public int weight; //排序权重
    public int subscribeNum;

    /**
     * With default Gson naming this is read from the key latestVideoInfo; Lesson2's nested copy
     * uses latestVideoRecord instead.
     */
    public LatestVideoRecord latestVideoInfo;
    public class LatestVideoRecord {
        public String videoId;
        public String videoName;
        public String videoAdressMp4Bq;
        public long beyondTime;//1502339400000
        public String liveUrl;
    }


}
