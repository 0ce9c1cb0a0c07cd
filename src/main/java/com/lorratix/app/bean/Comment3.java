/*
 * Holds the reply to adding a comment in the Q&A area, which returns the question using Answer's
 * AnswerInfo entry type.
 */
package com.lorratix.app.bean;

/**
 * 答疑区-问答区添加评论
 */
public class Comment3 {
    public String code;
    public String msg;
    public Comment3Data result;

    public class Comment3Data {
        public Answer.AnswerData.AnswerInfo questionInfo;
    }
}
