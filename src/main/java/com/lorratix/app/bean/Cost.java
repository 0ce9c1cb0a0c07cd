package com.lorratix.app.bean;

/**
 * 
* @ClassName: Cost 
* @Description: 听课专区-课程价格费用解析
*
 */
public class Cost {
	/**
	 * Filled by Gson; the fields must match the response keys.
	 */
	public String msg;
	public int code;
	
	public int lessonnum;
	public int examnum;
}
