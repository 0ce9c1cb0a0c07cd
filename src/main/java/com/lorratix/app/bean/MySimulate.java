/*
 * Holds the user's mock exam list. Each entry has a paper id and name, duration, paid flag, join
 * count, start and end time strings, question count, a float difficulty and whether the user
 * joined.
 */
package com.lorratix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的模考
 */
public class MySimulate implements Serializable {
    public String code;
    public String msg;
    public SimulateData result;

    public class SimulateData {
        /**
         * The capitalised field name is read from a key with the same spelling under default Gson
         * naming.
         */
        public ArrayList<SimulateInfo> MyPracticeExamList;

        public class SimulateInfo {
            public long examDuration;
            public int is_paid;
            public long joinNum;
            public String startTime;
            public String endTime;
            public int subjectNum;
            public String paperId;
            public String paperName;
            public float difficulty;
            public int hasJoin;
        }
    }
}
