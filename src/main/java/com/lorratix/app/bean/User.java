/*
 * Holds the user reply: user id, name, avatar, token, nickname, type and class id, plus a
 * bindPhone flag alongside them.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.io.Serializable;

/**
 * 用户
 */
public class User extends BaseResponseData implements Serializable {

    public UserData result;

    public class UserData implements Serializable {
        public UserInfo userInfo;
        /**
         * Shadows the shared UserInfo inside UserData and differs from it: it adds token and
         * classId and spells nickName and userName in camel case.
         */
        public class UserInfo implements Serializable {
            public String userId;
            public String userName; //用户名
            public String imageUrl; //头像地址
            public String token; //首次登陆返回
            public String nickName;
            public int type;
            public int classId;
        }

        public int bindPhone; //0：未绑定手机
    }
}
