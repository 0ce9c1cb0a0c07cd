package com.lorratix.app.bean;

import java.util.List;

/**
 * 
* @ClassName: LiveMessage 
* @Description: 发送评论返回解析
*
 */
public class LiveMessage {
	/**
	 * Filled by Gson; code is a String in this response.
	 */
	public String msg;
	public String code;
	public List<LiveMessageInfo> result;

	public class LiveMessageInfo {
		public int id;
		public String content;//消息内容
		public String nickname;//昵称
		public String username;//用户名
		public String creattime;//评论时间
	}
}
