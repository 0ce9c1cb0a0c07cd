/*
 * Holds the exam-practice subject tree in three nested levels. Each level carries a section code,
 * a type name, a count done and a total count, and only the first two levels have children lists.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考试
 */
public class Exam extends BaseResponseData implements Serializable {
    public ExamData result;

    public class ExamData implements Serializable {
        public ArrayList<SubjectInfo> userSubjectTree;

        /**
         * Declares its own SubjectInfo, which shadows the shared bean inside Exam. Other code
         * reaches it as Exam.ExamData.SubjectInfo.
         */
        public class SubjectInfo implements Serializable {
            public ArrayList<ChildrenInfo> children;
            public String section_code;
            public String subTypeName;
            public int doNums;
            public int subjectNums;
            /**
             * Each level keeps a reference to its enclosing object, and Java serialization writes
             * that too, so every enclosing level must stay Serializable.
             */
            public class ChildrenInfo implements Serializable {
                public ArrayList<ChildrenInfo2> children;
                public String section_code;
                public String subTypeName;
                public int doNums;
                public int subjectNums;

                public class ChildrenInfo2 implements Serializable {
                    public String section_code;
                    public String subTypeName;
                    public int doNums;
                    public int subjectNums;
                }
            }
        }
    }
}
