/*
 * Holds a course chapter reply. Video groups, each with a type code, name and id, hold the video
 * entries that SelectDownloadAdapter lists for download.
 */
package com.lorratix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程章节
 */
public class LessonChapter implements Serializable {
    public String code;
    public String msg;
    public ChapterData result;

    public class ChapterData implements Serializable {
        public ArrayList<VideoInfo> videoList;

        public class VideoInfo implements Serializable {
            public String typeCode;
            public String typeName;
            public String videoTypeId;
            public ArrayList<Video> videos;

            /**
             * Each video carries its size and duration, a live flag, a subscription flag, and both
             * an mp4 address and a live url, with beyondTime as a long.
             */
            public class Video {
                public String videoId;
                public String channelId;
                public String videoName;
                public long videoSize;
                public String lessonId;
                public String lessonName;
                public String videoTypeId;
                public int duration;
                public int isLive; //是否为直播课（1：是；0：否）
                public int isSubscribed;	//是否已预约（1：是；0：否）
                public String videoAdressMp4Bq;
                public String liveUrl;
                public long beyondTime;
            }
        }
    }
}
