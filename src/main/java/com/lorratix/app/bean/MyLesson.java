/*
 * Holds the reply listing the user's own courses as shared LessonInfo beans.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

public class MyLesson extends BaseResponseData {

    public MyLessonData result;

    public class MyLessonData {
        public ArrayList<LessonInfo> myCourseList;
    }
}
