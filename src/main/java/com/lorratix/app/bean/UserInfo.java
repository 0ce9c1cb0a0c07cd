/*
 * A shared author bean embedded in answers, chats, messages and question lists: id, avatar,
 * nickname, username, ranks and an int type.
 */
package com.lorratix.app.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class UserInfo implements Serializable {
    public String userId;
    public String imageUrl;
    public String nickname;
    public String username;
    public String ranks; //等级
    public int type;
}
