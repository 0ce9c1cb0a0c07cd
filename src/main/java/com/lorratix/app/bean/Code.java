/*
 * Reply holder with message and code; verifycode stays an untyped Object.
 */
package com.lorratix.app.bean;

public class Code {
	public String msg;
	public int code;
	public Object verifycode;
}
