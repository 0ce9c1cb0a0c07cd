package com.lorratix.app.bean;

import java.util.List;

public class ReviewLesson {
	public String msg;
	/**
	 * code is a String, so compare it as text.
	 */
	public String code;
	
	public List<ReviewLessonInfo> result;
	
	public class ReviewLessonInfo{
		public int id;               //课程ID
		public int chapterid;        //所属章节的ID
		public int status;           //1表示直播课程，0为回放课程
		public int typeId;			 //1表示普通课,2表示听课计划
		public int isbook;			 //0为公开课,1为限制一级,2为限制二级,3为限制三级
		public int teacherid;		 //教师id
		public int subjectid;       //课程所属学科id
		public int georegionid;     //课程所属地区id
		public String teachername;       //教师姓名
		public int lessonrmb;     //课程价格
		public int originalprice;  //课程原价
		public int assistid;       //课程辅助id
		/**
		 * Values 4 and 7 and above are not listed.
		 */
		public int stateid;      //直播状态  1代表结束,2代表直播中,3代表直播中循环,5待回放  6开始前5分钟进入
		public long examtime; //考试时间
		public int classhour; //学时时间
		public int qq;
		public String qqlink;
		public int listenernum;  //听课人数 
		public int playnum;     //点击量
		public int sortid;      //顺序排序id
		/**
		 * createtime is an int, while examtime is a long.
		 */
		public int createtime;
		public String imageurl;   //课程图片地址
		public String lessonname;      //课程名称   
		public String username;      //教师名称     
		public int chapternum;			//章节数目
		public int freight;//运费
		/**
		 * type differs from typeId, which only tells a normal course from a listening plan.
		 */
		public int type;//0代表免费，1代表精品，2代表试听，3代表书籍，4代表书籍+词典,5代表考综+考卷
		public String lessonmsg;  //课程描述
	}
}
