/*
 * Holds the home page reply: five course lists reusing the shared LessonInfo bean (system,
 * special, interview, general and live courses), plus carousel entries.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

/**
 * 首页课程
 */
public class Lesson extends BaseResponseData {
    public LessonData result;

    public class LessonData {
        public ArrayList<LessonInfo> systemCourseList;
        public ArrayList<LessonInfo> specialCourseList;
        public ArrayList<LessonInfo> interviewCourseList;
        public ArrayList<LessonInfo> courseList;
        public ArrayList<LessonInfo> liveCourseList;
        public ArrayList<Banner> carouselList;
        /**
         * A local banner type that shadows the top-level Banner inside LessonData. Its jump field
         * is named type instead of jumpType, and it has no id.
         */
        public class Banner {
            public int type;//跳转类型（0：h5;1:原生）
            public String carouselPic;
            public String content;
        }
    }
}
