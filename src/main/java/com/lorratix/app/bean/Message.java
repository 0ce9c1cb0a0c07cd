/*
 * Holds the message list reply. Each message has an id, text, a numeric type, a target object type
 * and id, a url, the sender's UserInfo and an int status.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息
 */
public class Message extends BaseResponseData {

    public MessageData result;

    public class MessageData {
        public ArrayList<MessageInfo> msgList;
        public class MessageInfo implements Serializable{
            public String msgId;
            public String msgContent;
            public int msgType;
            public int objectType;
            public String objectId;
            public String url;
            public UserInfo userInfo;
            public int status;
        }
    }
}
