/*
 * Holds the recently studied courses reply as shared LessonInfo beans under
 * recentCourseRecordList.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

public class RecentLesson extends BaseResponseData {

    public LessonData result;

    public class LessonData {
        public ArrayList<LessonInfo> recentCourseRecordList;
    }
}
