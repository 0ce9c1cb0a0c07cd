/*
 * Wallet-balance reply; unlike Balance, remainderrmb is a long, so fractions cannot be held.
 */
package com.lorratix.app.bean;

/**
 * 
 *获取钱包余额返回值解析
 */
public class Remainder {
	public String msg;
	public int code;
	public long remainderrmb;
}
