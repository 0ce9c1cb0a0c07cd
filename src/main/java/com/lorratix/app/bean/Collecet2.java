/*
 * Carries the same favourite-status payload as Collecet, but takes its other fields from
 * BaseResponseData instead of declaring code and msg itself.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

/**
 * 收藏2
 */
public class Collecet2 extends BaseResponseData {
    public CollecetData result;

    public class CollecetData {
        public int isCollected;	//是否已收藏（1：是；0：否）
    }
}
