/*
 * Holds a random practice paper: its id and name, plus the questions as shared SubjectInfo beans.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 随机练习
 */
public class QuickTest extends BaseResponseData implements Serializable {
    public QuickTestData result;

    public class QuickTestData implements Serializable {
        public String paperId;
        public String paperName;
        public ArrayList<SubjectInfo> subjectList;
    }
}
