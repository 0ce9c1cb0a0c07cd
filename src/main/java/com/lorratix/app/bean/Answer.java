/*
 * Holds the question-list reply for the Q&A area, with two lists of the same entry type: all
 * questions and the user's own. Each entry embeds the shared UserInfo, LessonInfo and SubjectInfo
 * beans, plus view count and reply state as ints.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

/**
 * 问答区-查询问题列表
 */
public class Answer extends BaseResponseData {

    public AnswerData result;

    public class AnswerData {
        public ArrayList<AnswerInfo> questionInfoList;
        public ArrayList<AnswerInfo> myQuestionInfo;

        public class AnswerInfo {
            public String reviewContent;
            public String reviewPic;
            public String commentTime;
            public String commentId;
            public String latestCommentId;
            public String userId;
            public int viewNum;
            public int hasAnswered;//是否已解析（1：已回复；0：未回复）
            public int commentSource;
            public UserInfo userInfo;
            public LessonInfo courseInfo;
            public SubjectInfo subjectInfo;
        }
    }
}
