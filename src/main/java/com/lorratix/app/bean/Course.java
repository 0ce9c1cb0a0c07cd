/*
 * Holds a course list reply whose entries reuse the shared LessonInfo bean.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

public class Course extends BaseResponseData {
    public CoursetData result;

    public class CoursetData {
        public ArrayList<LessonInfo> courseInfo;
    }
}
