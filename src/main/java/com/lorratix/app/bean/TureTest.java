/*
 * Holds one past paper to practise: its id and name, and its questions as shared SubjectInfo beans
 * under examDetailInfo.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

/**
 * 真题练习
 */
public class TureTest extends BaseResponseData {
    public TureTestData result;

    public class TureTestData {
        public String paperId;
        public String paperName;
        public ArrayList<SubjectInfo> examDetailInfo;
    }
}
