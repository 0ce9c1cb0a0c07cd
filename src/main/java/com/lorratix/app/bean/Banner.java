/*
 * Holds the carousel reply: a list of banner entries, each with an id, a picture, content, and a
 * jumpType where 0 means an h5 page and 1 a native screen.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

/**
 * banner
 */
public class Banner extends BaseResponseData {

    public BannerData result;

    public class BannerData {
        public ArrayList<BannerInfo> infoCarouselList;

        public class BannerInfo {
            public int jumpType;//跳转类型（0：h5;1:原生）
            public String carouselPic;	//轮播图地址
            public int carouselId; //轮播图id
            public String content; //内容明细
        }
    }
}
