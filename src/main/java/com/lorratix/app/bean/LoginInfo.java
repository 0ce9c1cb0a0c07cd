/*
 * Holds a login reply: status code, message and the issued token string.
 */
package com.lorratix.app.bean;

/**
 * 
 * @ClassName:LoginInfo
 * @Description:登录信息
 *
 */
public class LoginInfo {
	public int code;
	public String msg;
	public String token;
}
