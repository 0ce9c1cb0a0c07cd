/*
 * Holds a comment list for the cooperation area. Each top-level comment has its own children list
 * of replies, one level deep, and each reply keeps its parent comment id and course id.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 合作区-评论列表
 */
public class Comment {

    public String code;
    public String msg;
    public CommentData result;

    public class CommentData {
        public ArrayList<CommentInfo> commentInfoList;

        public class CommentInfo {
            public String reviewContent;
            public String reviewPic;
            public String commentTime;
            public String commentId;
            public String userId;
            public UserInfo userInfo;
            public String parentCommentId;
            public String courseId;
            public ArrayList<ChildrenInfo> children;
            public class ChildrenInfo {
                public String reviewContent;
                public String reviewPic;
                public String commentTime;
                public String commentId;
                public String userId;
                /**
                 * Uses the shared bean by its full name, because inside CommentInfo the simple
                 * name UserInfo resolves to the nested class declared below.
                 */
                public com.lorratix.app.bean.UserInfo userInfo;
                public String parentCommentId;
                public String courseId;
            }

            /**
             * This nested type shadows com.lorratix.app.bean.UserInfo inside CommentInfo, so the
             * top-level userInfo field above is of this type.
             */
            public class UserInfo {
                public String userId;
                public String nickname;
                public String username;
                public String imageUrl;
                public int type;
            }
        }
    }
}
