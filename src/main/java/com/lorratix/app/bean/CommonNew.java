/*
 * Reply holder whose code is a String and whose result stays untyped.
 */
package com.lorratix.app.bean;

public class CommonNew {
	public String code;
	public String msg;
	public Object result;
}
