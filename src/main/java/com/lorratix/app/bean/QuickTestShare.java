/*
 * Holds the data for sharing a mock exam result: the user's nickname and avatar, and the paper's
 * right and total counts, name and total time.
 */
package com.lorratix.app.bean;

/**
 * 模拟考试转发
 */
public class QuickTestShare {
    public UserInfo userInfo;

    /**
     * Shadows the shared UserInfo inside this class, and spells its field nickName rather than
     * nickname.
     */
    public class UserInfo {
        public String nickName;
        public String imageUrl;
    }

    public PaperInfo paperInfo;

    public class PaperInfo {
        public int rightNum;
        public int totalNum;
        public String paperName;
        public String totalTime;
    }
}
