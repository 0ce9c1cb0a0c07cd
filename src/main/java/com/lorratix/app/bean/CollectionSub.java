/*
 * Holds the reply listing the user's favourited questions as shared SubjectInfo beans.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 收藏题
 */
public class CollectionSub {
    public String code;
    public String msg;
    public CollectionSubData result;

    public class CollectionSubData {
        public ArrayList<SubjectInfo> myCollectedSubjectList;
    }
}
