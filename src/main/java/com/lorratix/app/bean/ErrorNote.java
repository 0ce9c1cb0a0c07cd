/*
 * Holds the reply listing the user's wrongly answered questions as shared SubjectInfo beans.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 错题本
 */
public class ErrorNote {
    public String code;
    public String msg;
    public ErrorNoteData result;

    public class ErrorNoteData {
        public ArrayList<SubjectInfo> myWrongSubjectList;
    }
}
