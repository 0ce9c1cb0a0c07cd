/*
 * Holds a favourite-status reply whose only payload is the int isCollected.
 */
package com.lorratix.app.bean;

/**
 * 收藏
 */
public class Collecet {
    public String code;
    public String msg;
    public CollecetData result;

    public class CollecetData {
        public int isCollected;	//是否已收藏（1：是；0：否）
    }
}
