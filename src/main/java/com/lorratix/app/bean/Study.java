/*
 * Holds the user's practice statistics: a calculated count, an A variant of it, and three
 * needed-practice counts labelled A, B and C.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

/**
 * 刷题
 */
public class Study extends BaseResponseData {
    public StudyData result;

    public class StudyData {
        public StudyInfo userStudyInfo;
        public class StudyInfo {
            public int calculateNum;
            public int needPractiseNumA;
            public int needPractiseNumB;
            public int needPractiseNumC;
            public int calculateNumA;
        }
    }
}
