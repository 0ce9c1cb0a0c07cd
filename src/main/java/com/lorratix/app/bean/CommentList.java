/*
 * Holds the comment list of a Q&A item. Each entry has its time, text, author as a UserInfo, and a
 * content type kept as a string, not an int.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 答疑区-问答区评论列表
 */
public class CommentList {

    public String code;
    public String msg;
    public CommentListData result;

    public class CommentListData {
        public ArrayList<CommentListInfo> questionReviewList;

        public class CommentListInfo {
            public String commentTime;
            public String contentType;//要评论的内容类型（0：问题：1：答案：2：评论）
            public String reviewContent;
            public UserInfo userInfo;
        }
    }
}
