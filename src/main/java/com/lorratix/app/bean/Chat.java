/*
 * Holds the chat-message list reply. Each message has a sender id and UserInfo, a course id, text,
 * a numeric chat type, an int id and a creation time stored as a long.
 */
package com.lorratix.app.bean;

import java.util.ArrayList;

/**
 * 咨询区-查询聊天消息列表
 */
public class Chat {

    public String code;
    public String msg;
    public ChatData result;

    public class ChatData {
        public ArrayList<ChatInfo> chatList;

        public class ChatInfo {
            public String userId;
            public String courseId;
            public String content;
            public int chatType;
            public UserInfo userInfo;
            public int chatId;
            public long createTime;
        }
    }
}
