/*
 * Holds the mock exam list. Entries match MySimulate's but add showReport and reportTime, and the
 * list key is practiceExamList.
 */
package com.lorratix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Simulate implements Serializable {
    public String code;
    public String msg;
    public SimulateData result;

    public class SimulateData {
        public ArrayList<SimulateInfo> practiceExamList;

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
            public int showReport;
            public String reportTime;
            public int hasJoin;
        }
    }
}
