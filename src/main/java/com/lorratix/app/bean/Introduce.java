/*
 * Holds a course introduction reply: listener count, price, status text and organization and
 * lesson text. It also holds a list of teacher entries, each an IntroduceInfo with id, name,
 * title, strengths, subjects and image URL.
 */
package com.lorratix.app.bean;

import java.util.List;

/**
 * 
* @ClassName: Introduce 
* @Description: 课程介绍解析
*
 */
public class Introduce {
	public String msg;
	public int code;
	public int listenernum;
	public double lessonrmb;
	public String status;
	
	public String organizationmsg;
	public String lessonmsg;

	
	public List<IntroduceInfo> teachermsg;
	
	public class IntroduceInfo{
		public int id;
		public String teachername;
		public String teachertitle;
		public String industrypower;
		public String mainsubjects;
		public String imageurl;
	}
}
