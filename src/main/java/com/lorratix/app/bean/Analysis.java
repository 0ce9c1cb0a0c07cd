/*
 * Holds a question-analysis reply with code and msg as strings. Its result lists, for each
 * subject, the explanation, answer counts, accuracy, source, exam point, and the chosen and
 * correct option indexes as string lists.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 试题互动
 */
public class Analysis {
    public String code;
    public String msg;
    public AnalysisData result;

    public class AnalysisData {
        public ArrayList<AnalysisInfo> subjectAnalysisInfo;

        public class AnalysisInfo {
            public String analysis;
            public String totalNum;
            public String rightAcc;
            public String source;
            public String exaPoint;
            public String confoundIndex;
            public ArrayList<String> choseIndexList;
            public ArrayList<String> correctIndexeList;
            public String subjectId;
        }

    }
}
