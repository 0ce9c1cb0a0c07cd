package com.lorratix.app.bean;

import java.util.List;

/**
* @ClassName: LessonVideo 
* @Description: 播放列表界面使用
*
 */
public class LessonVideo {
	/**
	 * Here code is a String, so compare it as text, not as a number.
	 */
	public String msg;
	public String code;
	public List<LessonVideoInfo> result;

	public class LessonVideoInfo {
		public int id;          //课时id
		public int vid;			// 视频id
		public String assistid;	// 辅助数据ID
		public int vodid;		//微课堂视频ID
		public String chaptername;  // 课时名称
		public int lessonid;	//所属课程 id
		public int sortid;		//顺序
		public int duration;   // 课时时长           
		/**
		 * Declared as long here but as int in VideoInfo.
		 */
		public long vheight;			// 视频高度
		public int iszhibo;   //是否是直播
		public int chapterrmb; //是否收费
		public long start_timestamp; //直播开始时间 
		/**
		 * Both timestamps come from the server, so a countdown can be taken from their difference
		 * rather than from the device clock.
		 */
		public long server_timestamp; // 系统当前时间
		/**
		 * The download dialog refuses items whose stateid is 6.
		 */
		public int stateid;		//直播课是否开始
		/**
		 * The download dialog reads duration and url from here.
		 */
		public VideoInfo lesson_vod;
		public class VideoInfo {
			public int id;			// 视频ID
			public String fileId;	// 辅助数据ID
			public int duration;   // 视频时长           
			public int vheight;	// 视频高度
			public long vbitrate;	// 视频码率
			public int vwidth;	    // 视频宽度
			public String url;		// 视频地址    
			public String imageurl;	// 视频封面
			// 视频清晰度 0： 标清   1： 高清    2：全高清
			public int definition;
		}
	}
}
