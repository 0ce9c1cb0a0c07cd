/*
 * Holds the past-paper list grouped by exam type. Each group has a name and its papers, and each
 * paper has an id, exam time, name, a float difficulty and a question count.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

/**
 * 真题练习介绍列表
 */
public class TureSubject extends BaseResponseData {
    public SubjectData result;

    public class SubjectData {
        public ArrayList<SubjectInfo> examListInfo;

        /**
         * Shadows the shared SubjectInfo inside SubjectData; here the type is a group of papers,
         * not a question.
         */
        public class SubjectInfo {
            public String examTypeName; //几几年真题
            public ArrayList<ChildrenInfo> exams;

            public class ChildrenInfo {
                public String paperId;
                public String examTime; //考试时间
                public String paperName; //2017年内(川)贸(物)真题
                public float difficulty; //难度
                public int subjectNum; //总题数
            }
        }
    }
}
