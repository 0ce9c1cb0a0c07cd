/*
 * Plain holder of a reply's message, status code and remaining balance.
 */
package com.lorratix.app.bean;

/**
 * 将剩余的听课余额 返回结果解析
 */
public class Balance {
	public String msg;
	public int code;
	public double remainderrmb;
}
