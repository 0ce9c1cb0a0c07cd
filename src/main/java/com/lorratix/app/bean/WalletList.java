/*
 * Holds an expense-list reply: code, message and one WalletListInfo per charge, with its time,
 * number, name, channel and amount.
 */
package com.lorratix.app.bean;

import java.util.List;

/**
 * 
 *获取支出列表返回值解析
 */
public class WalletList {
	public String msg;
	public int code;

	public List<WalletListInfo> result;

	public class WalletListInfo {
		public long costtime;//费用时间
		public String listnumber;//费用结果ID
		public String lessonname;//课程和费用名
		public String costchannel;//支出类型
		public double rmb;
	}
}
