/*
 * Holds the avatar reply, whose payload is a single filePath string.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

/**
 * 头像
 */
public class HeadImg extends BaseResponseData {
    public HeadImgData result;

    public class HeadImgData {
        public String filePath;
    }
}
