/*
 * Plain holder of a reply's message, code, listener count and finished-lesson count.
 */
package com.lorratix.app.bean;

/**
 * 
 * 听课人数和听课次数解析
 */
public class Bill {
	public String msg;
	public int code;
	
	public int peoplenum;
	public int lessonfinish;
}
