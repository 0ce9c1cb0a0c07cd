/*
 * Holds a mock exam report: the total score, overall rank, average, highest score and participant
 * count. Then come per-section results, each with counts and time and a list of questions with the
 * correct option, chosen option and time spent.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 模考报告
 */
public class SimulateReport extends BaseResponseData implements Serializable {
    public SimulateReportData result;

    public class SimulateReportData implements Serializable {
        public ScoreInfo wholeScoreInfo;

        /**
         * These are inner classes, so serializing one writes its enclosing report objects too.
         * Every level up to SimulateReport therefore implements Serializable.
         */
        public class ScoreInfo implements Serializable {
            public int myRank;
            public int averageScore; //平均分
            public int highestScore; //最高分
            public int totalAnsNum;//参加用户总数
        }

        public int score; //总得分

        public ArrayList<SimulateReportInfo> subTypeResultList;
        public class SimulateReportInfo implements Serializable {
            public String section_code;
            public String subTypeName;
            public int totalNum; //小计总题数
            public int rightNum;//小计正确数
            public int totalTime; //小计总用时（s）
            public String subTypeId;
            public ArrayList<SubjectInfo> subjectList;
            /**
             * Shadows the shared SubjectInfo inside SimulateReportInfo. It keeps costTime as an
             * int, while AnswerCard holds costTime as a string.
             */
            public class SubjectInfo implements Serializable{
                public String correctItem; //正确答案选项
                public String subjectId;
                public String section_code;
                public String choseItem; //选中答案选项
                public int costTime; //花费的时间
            }
        }
    }
}
