/*
 * Holds a question detail reply with analysis. It includes the question text and options, the
 * chosen and correct items and their index lists, accuracy and counts as strings, difficulty,
 * source, exam point, a collection flag and a book id.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 试题详情
 */
public class SubjectInfo2 extends BaseResponseData {
    public SubjectInfo2Data result;

    public class SubjectInfo2Data {
        public ArrayList<AnalysisInfo> subjectAnalysisInfo;

        public class AnalysisInfo {

            public String subjectId;
            public String subjectDes;
            public String subjectType;
            /**
             * The options use the shared SubjectInfo.AnswerInfo, not the nested AnswerInfo
             * declared at the end of this class.
             */
            public ArrayList<SubjectInfo.AnswerInfo> selections;
            public String choseItem;
            public String correctItem;
            public String analysis;
            public String confounditem;
            public String confoundIndex;
            public String totalNum;
            public String rightAcc;
            public String source;
            public String exaPoint;

            public ArrayList<String> choseIndexList;
            /**
             * This key is spelled correctIndexeList, as in Analysis, and with default Gson naming
             * the field name must match the JSON key exactly.
             */
            public ArrayList<String> correctIndexeList;
            public String difficulty;
            public String materialDecript;
            public int isCollected; //是否已收藏
            public int rightNum;
            public String section_code;
            public String subjectIndex;
            public String correctIndex;
            public String paperTypeId;
            public String bookId;

            public class AnswerInfo implements Serializable {
                public String itemId;
                public String itemDecript;
            }
        }
    }
}
